// Stand-in for the MSMQ REST service the connector talks to (not to be had here): keeps queues in memory and serves send, get and acknowledge over HTTPS.
package msmqservice;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.glassfish.jersey.jetty.JettyHttpContainerFactory;
import org.glassfish.jersey.media.multipart.BodyPart;
import org.glassfish.jersey.media.multipart.MultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * Settings (a properties file, first argument, default stubs/msmq/msmq.properties):
 * msmq.port, msmq.token, msmq.queues (comma separated), msmq.keystore, msmq.keystore.password.
 */
public class MsmqService {
	static final String API_VERSION = "1.5";

	public static void main(String[] args) throws Exception {
		Server server = start(load(args.length > 0 ? args[0] : "stubs/msmq/msmq.properties"));
		System.out.println("MSMQ stand-in listening on https://localhost:" + port(server) + "/msmq");
		server.join();
	}

	public static Properties load(String path) throws IOException {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			settings.load(in);
		}
		return settings;
	}

	public static Server start(Properties settings) {
		SslContextFactory.Server ssl = new SslContextFactory.Server();
		ssl.setKeyStorePath(settings.getProperty("msmq.keystore"));
		ssl.setKeyStorePassword(settings.getProperty("msmq.keystore.password"));
		ResourceConfig config = new ResourceConfig().register(MultiPartFeature.class)
				.register(new Queues(settings.getProperty("msmq.token"), settings.getProperty("msmq.queues").split(",")));
		return JettyHttpContainerFactory.createServer(
				URI.create("https://localhost:" + settings.getProperty("msmq.port") + "/"), ssl, config);
	}

	public static int port(Server server) {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	static class Message {
		final String id = UUID.randomUUID().toString();
		final byte[] body;
		final Map<String, String> properties;

		Message(byte[] body, Map<String, String> properties) {
			this.body = body;
			this.properties = properties;
		}
	}

	@Path("msmq")
	public static class Queues {
		private final String authorization;
		private final Map<String, Deque<Message>> queues = new HashMap<>();
		/** Batches handed out by get and not yet acknowledged, by batch id. */
		private final Map<String, List<Message>> pending = new HashMap<>();

		Queues(String token, String[] names) {
			this.authorization = "Mule " + token;
			for (String name : names)
				queues.put(name.trim(), new ArrayDeque<>());
		}

		/** Returns the refusal for a request, or null when it may go on. */
		private Response refuse(HttpHeaders headers, boolean queueRequired) {
			if (!authorization.equals(headers.getHeaderString("Authorization")))
				return Response.status(Response.Status.UNAUTHORIZED).build();
			if (!API_VERSION.equals(headers.getHeaderString("mule-api-version")))
				return Response.status(Response.Status.NOT_ACCEPTABLE).build();
			String queue = headers.getHeaderString("mule-msmq-queue-name");
			if ((queueRequired || (queue != null && !queue.isEmpty())) && !queues.containsKey(queue))
				return Response.status(Response.Status.NOT_FOUND).build();
			return null;
		}

		@GET
		@Path("test")
		public Response test(@Context HttpHeaders headers) {
			Response refusal = refuse(headers, false);
			return refusal != null ? refusal : Response.ok().build();
		}

		@POST
		@Consumes(MediaType.WILDCARD)
		public synchronized Response send(@Context HttpHeaders headers, byte[] body) {
			Response refusal = refuse(headers, true);
			if (refusal != null)
				return refusal;
			Map<String, String> properties = new LinkedHashMap<>();
			headers.getRequestHeaders().forEach((name, values) -> {
				String key = name.toLowerCase();
				if (key.startsWith("mule-msmq-") && !key.equals("mule-msmq-queue-name") && !key.equals("mule-msmq-message-formatter"))
					properties.put(key, values.get(0));
			});
			queues.get(headers.getHeaderString("mule-msmq-queue-name")).add(new Message(body, properties));
			return Response.status(Response.Status.CREATED).build();
		}

		@GET
		public synchronized Response get(@Context HttpHeaders headers, @QueryParam("count") int count) {
			Response refusal = refuse(headers, true);
			if (refusal != null)
				return refusal;
			Deque<Message> queue = queues.get(headers.getHeaderString("mule-msmq-queue-name"));
			List<Message> batch = new ArrayList<>();
			while (batch.size() < count && !queue.isEmpty())
				batch.add(queue.poll());
			if (batch.isEmpty())
				return Response.noContent().build();
			boolean text = "ActiveXMessageFormatter".equals(headers.getHeaderString("mule-msmq-message-formatter"));
			MultiPart multiPart = new MultiPart();
			for (Message message : batch) {
				BodyPart part = text ? new BodyPart(new String(message.body, StandardCharsets.UTF_8), MediaType.TEXT_PLAIN_TYPE)
						: new BodyPart(message.body, MediaType.APPLICATION_OCTET_STREAM_TYPE);
				part.getHeaders().putSingle("mule-msmq-id", message.id);
				message.properties.forEach(part.getHeaders()::putSingle);
				multiPart.bodyPart(part);
			}
			String batchId = UUID.randomUUID().toString();
			pending.put(batchId, batch);
			return Response.ok(multiPart, "multipart/mixed").header("mule-msmq-message-id", batchId).build();
		}

		@DELETE
		public synchronized Response acknowledge(@Context HttpHeaders headers) {
			Response refusal = refuse(headers, true);
			if (refusal != null)
				return refusal;
			return pending.remove(headers.getHeaderString("mule-msmq-message-id")) != null
					? Response.ok().build() : Response.status(Response.Status.NOT_FOUND).build();
		}
	}
}
