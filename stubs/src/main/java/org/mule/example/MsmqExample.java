// Stand-in for the Mule host's part: creates the MSMQ connector, connects, prints its metadata keys and the metadata of the first, sends two messages and receives them through a SourceCallback.
package org.mule.example;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.mule.api.ConnectionException;
import org.mule.api.MuleMessage;
import org.mule.api.callback.SourceCallback;
import org.mule.api.callback.StopSourceCallback;
import org.mule.common.metadata.MetaDataKey;
import org.mule.modules.msmq.MsmqConnector;
import org.mule.modules.msmq.MsmqConnector.MessageFormatter;
import org.mule.modules.msmq.MsmqException;

/**
 * Reads msmq.port, msmq.token and msmq.queue from the settings file (first argument, default
 * stubs/msmq/msmq.properties); a system property of the same name overrides each.
 */
public class MsmqExample {
	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/msmq/msmq.properties")) {
			settings.load(in);
		}
		settings.putAll(System.getProperties());

		MsmqConnector connector = new MsmqConnector();
		try {
			connector.connect("localhost:" + settings.getProperty("msmq.port"), settings.getProperty("msmq.token"),
					settings.getProperty("msmq.queue"), null, null, true);
			System.out.println("connected: " + connector.connectionIdentifier());
			List<MetaDataKey> keys = connector.retrieveKeys();
			System.out.println("metadata keys: " + keys);
			System.out.println("metadata of " + keys.get(0) + ":\n" + connector.retrieveMetadata(keys.get(0)));
			for (String text : new String[] { "first message", "second message" }) {
				MuleMessage message = new MuleMessage() {
					public Set<String> getOutboundPropertyNames() {
						return Collections.singleton("msmq.label");
					}

					public Object getOutboundProperty(String name) {
						return text;
					}
				};
				connector.send(null, MessageFormatter.ActiveXMessageFormatter,
						new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), () -> message, null, null, 0, 0);
				System.out.println("sent: " + text);
			}

			CountDownLatch received = new CountDownLatch(2);
			SourceCallback callback = (Object payload, Map<String, Object> properties) -> {
				System.out.println("received: " + payload + " " + properties);
				received.countDown();
				return payload;
			};
			StopSourceCallback stop = connector.receive(callback, null, 10, 500, MessageFormatter.ActiveXMessageFormatter, null, null);
			boolean all = received.await(10, TimeUnit.SECONDS);
			stop.stop();
			connector.disconnect();
			System.out.println(all ? "received both messages" : "timed out waiting for the messages");
			System.exit(all ? 0 : 1);
		} catch (ConnectionException e) {
			System.out.println("connection failed (" + e.getCode() + "): " + e.getMessage());
		} catch (MsmqException e) {
			System.out.println("msmq error: " + e.getMessage());
		}
		System.exit(1);
	}
}
