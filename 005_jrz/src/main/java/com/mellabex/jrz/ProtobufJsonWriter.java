/*
 * Lets Jersey send any protobuf Message a resource returns as JSON text, encoded as UTF-8.
 */
package com.mellabex.jrz;

import com.google.protobuf.Message;
import com.google.protobuf.util.JsonFormat;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Writes the protobuf messages that the resources return as their JSON form.
 */
@Provider
@Produces(MediaType.APPLICATION_JSON)
public class ProtobufJsonWriter implements MessageBodyWriter<Message>
{

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Accepts every Message subtype, so resources can return any generated message class
        // without their own writer.
        return Message.class.isAssignableFrom(type);
    }

    @Override
    public void writeTo(Message message, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
                        MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException {
        // JsonFormat's default printer puts a colon and a space between each field name and its
        // value, which the guid test's pattern expects. The whole JSON text is built in memory and
        // written in one call.
        entityStream.write(JsonFormat.printer().print(message).getBytes(StandardCharsets.UTF_8));
    }

}
