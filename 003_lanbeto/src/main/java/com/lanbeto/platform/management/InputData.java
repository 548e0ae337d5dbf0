package com.lanbeto.platform.management;

import java.io.InputStream;

/**
 * Data a command reads: the name of the file it came from and its stream.
 */
public record InputData(String fileName, InputStream inputStream)
{
}
