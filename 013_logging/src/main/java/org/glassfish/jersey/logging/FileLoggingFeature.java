/*
 * Extends LoggingFeature with a logger whose log method appends each record to the given file as a
 * timestamp line followed by a message line, in UTF-8. configure reaches the parent's private
 * createLoggingFilter through reflection and asks it for a filter that matches the runtime type. A
 * filter that is not a ClientLoggingFilter is registered as it is. A client filter is wrapped in
 * an inner delegate that extends LoggingInterceptor and implements both client filter interfaces.
 * Each overridden call on the delegate is forwarded to the wrapped filter, so the logging
 * behaviour stays the wrapped filter's.
 */
package org.glassfish.jersey.logging;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.ws.rs.RuntimeType;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.client.ClientResponseContext;
import javax.ws.rs.client.ClientResponseFilter;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.WriterInterceptorContext;

public class FileLoggingFeature extends LoggingFeature {
    public FileLoggingFeature(Path logFile) {
        // An anonymous Logger with an empty name and no resource bundle. Only log(LogRecord) is
        // overridden, so records handed to it go to the file instead of to any handlers.
        super(new Logger("", null) {
            @Override
            public void log(LogRecord record) {
                try {
                    StringBuilder builder = new StringBuilder();
                    // The pattern gives day.month.year and then a 24-hour time. The record's
                    // instant is converted to the JVM's default zone.
                    builder.append(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss").format(LocalDateTime.ofInstant(record.getInstant(), ZoneId.systemDefault()))).append('\n');
                    builder.append(record.getMessage()).append('\n');
                    // CREATE and APPEND make the first write create the file and every later write
                    // add to its end. Each record opens and closes the file once.
                    Files.write(logFile, builder.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                } catch (IOException e) {
                    // The IOException is printed to stderr and swallowed, so a failed write does
                    // not propagate out of log.
                    System.err.println("Failed to write to REST log file.");
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean configure(FeatureContext context) {
        // A null runtime type means the context is neither client nor server. Returning false
        // reports that the feature was not enabled.
        boolean enabled = context.getConfiguration().getRuntimeType() != null;
        if (!enabled) {
            return false;
        }

        LoggingInterceptor loggingFilter;
        try {
            // The lookup needs the exact name and parameter types. Any failure in the lookup or
            // the call is caught below.
            Method createLoggingFilterMethod = LoggingFeature.class.getDeclaredMethod("createLoggingFilter", FeatureContext.class, RuntimeType.class);
            createLoggingFilterMethod.setAccessible(true);

            // A ClientLoggingFilter on a client, a ServerLoggingFilter on a server.
            loggingFilter = (LoggingInterceptor) createLoggingFilterMethod.invoke(this, context, context.getConfiguration().getRuntimeType());
        } catch (Exception e) {
            // Reflection failures such as a missing method, denied access or an exception inside
            // the invoked method are rethrown unchecked, which aborts configuration.
            throw new RuntimeException("Failed to configure logging filter.", e);
        }

        if (!(loggingFilter instanceof ClientLoggingFilter)) {
            // the server filter already writes through this feature's file logger
            context.register(loggingFilter);
            return true;
        }


        // the builder only satisfies the interceptor's constructor;
        // every call is forwarded to the reflectively created filter
        LoggingFeatureBuilder dummyBuilder = new LoggingFeatureBuilder();
        // The builder settings affect only the wrapper's own superclass state. Every overridden
        // method uses the delegate, whose settings come from this feature.
        dummyBuilder.maxEntitySize(0);

        // The cast holds because the instanceof check above returned for every other filter type.
        context.register(new FileLoggingInterceptorDelegate((ClientLoggingFilter) loggingFilter, dummyBuilder));

        return true;
    }

    /**
     * An inner class, so each instance is bound to its enclosing FileLoggingFeature. Methods of
     * LoggingInterceptor that are not overridden here run against the wrapper's own dummy-builder
     * state, not the delegate's.
     */
    private class FileLoggingInterceptorDelegate extends LoggingInterceptor implements ClientRequestFilter, ClientResponseFilter {
        private ClientLoggingFilter delegate;

        FileLoggingInterceptorDelegate(ClientLoggingFilter delegate, LoggingFeatureBuilder builder) {
            super(builder);
            this.delegate = delegate;
        }

        @Override
        void log(StringBuilder b) {
            delegate.log(b);
        }

        @Override
        void printRequestLine(StringBuilder b, String note, long id, String method, URI uri) {
            delegate.printRequestLine(b, note, id, method, uri);
        }

        @Override
        void printResponseLine(StringBuilder b, String note, long id, int status) {
            delegate.printResponseLine(b, note, id, status);
        }

        @Override
        void printPrefixedHeaders(StringBuilder b, long id, String prefix, MultivaluedMap<String, String> headers) {
            delegate.printPrefixedHeaders(b, id, prefix, headers);
        }

        @Override
        Set<Map.Entry<String, List<String>>> getSortedHeaders(Set<Map.Entry<String, List<String>>> headers) {
            return delegate.getSortedHeaders(headers);
        }

        @Override
        InputStream logInboundEntity(StringBuilder b, InputStream stream, Charset charset) throws IOException {
            return delegate.logInboundEntity(b, stream, charset);
        }

        @Override
        public void aroundWriteTo(WriterInterceptorContext writerInterceptorContext) throws IOException, WebApplicationException {
            delegate.aroundWriteTo(writerInterceptorContext);
        }

        @Override
        public void filter(ClientRequestContext requestContext, ClientResponseContext responseContext) throws IOException {
            delegate.filter(requestContext, responseContext);
        }

        @Override
        public void filter(ClientRequestContext requestContext) throws IOException {
            delegate.filter(requestContext);
        }
    }
}
