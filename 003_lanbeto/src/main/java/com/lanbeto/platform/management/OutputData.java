package com.lanbeto.platform.management;

import java.io.OutputStream;
import java.nio.file.Path;

/**
 * Data a command writes: where the client wants it, the node's file that holds it and its stream.
 */
public record OutputData(String destination, Path nodeFilePath, OutputStream outputStream)
{
}
