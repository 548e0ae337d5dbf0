/*
 * Runs MsmqConnector against a queue service started in-process once for the class, with a fixed
 * token and three queues: orders, invoices and binary. Helpers build connectors, wrap outbound
 * properties into a MuleEvent, send UTF-8 text, and collect received payloads until a count is
 * reached or a timeout passes. All tests share the one service, and each test receives every
 * message it sends, so no test leaves messages behind for another.
 */
package org.mule.modules.msmq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mule.api.ConnectionException;
import org.mule.api.ConnectionExceptionCode;
import org.mule.api.MuleEvent;
import org.mule.api.MuleMessage;
import org.mule.api.callback.StopSourceCallback;
import org.mule.modules.msmq.MsmqConnector.MessageFormatter;

import msmqservice.MsmqService;

public class MsmqConnectorTest {
	/**
	 * This is the token the service is started with; connect() passes it unless a test passes
	 * another.
	 */
	private static final String TOKEN = "test-token";
	private static Server server;
	private static String address;

	@BeforeClass
	public static void startService() {
		Properties settings = new Properties();
		// Port 0 lets the service pick a free port, which is read back through MsmqService.port.
		settings.setProperty("msmq.port", "0");
		settings.setProperty("msmq.token", TOKEN);
		settings.setProperty("msmq.queues", "orders,invoices,binary");
		settings.setProperty("msmq.keystore", "stubs/msmq/msmq.p12");
		settings.setProperty("msmq.keystore.password", "msmqstandin");
		// The service is started once here and stopped in stopService after all tests.
		server = MsmqService.start(settings);
		address = "localhost:" + MsmqService.port(server);
	}

	@AfterClass
	public static void stopService() throws Exception {
		server.stop();
	}

	private static MsmqConnector connect(String token, String rootQueue) throws ConnectionException {
		MsmqConnector connector = new MsmqConnector();
		// The null, null and true arguments are the same for every connector in these tests.
		connector.connect(address, token, rootQueue, null, null, true);
		return connector;
	}

	private static MuleEvent event(Map<String, Object> outbound) {
		// The message exposes only outbound property names and values, both read from the given
		// map.
		MuleMessage message = new MuleMessage() {
			public java.util.Set<String> getOutboundPropertyNames() {
				return outbound.keySet();
			}

			public Object getOutboundProperty(String name) {
				return outbound.get(name);
			}
		};
		// A lambda suffices here, so MuleEvent has a single abstract method, which returns the
		// message.
		return () -> message;
	}

	private static void send(MsmqConnector connector, String queue, String text, Map<String, Object> outbound) throws Exception {
		// Every send uses MessageFormatter.None, nulls for the two settings and zeros for the two
		// numbers. A null or empty queue name leaves the choice of queue to the connector's root
		// queue.
		connector.send(queue, MessageFormatter.None, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)),
				event(outbound), null, null, 0, 0);
	}

	/** Receives until {@code expected} payloads came or five seconds passed, then stops the source. */
	private static List<Object[]> receive(MsmqConnector connector, String queue, MessageFormatter formatter, int expected) throws Exception {
		// The list is copy-on-write so the callback can add to it from the connector's threads
		// while this thread reads its size.
		List<Object[]> received = new CopyOnWriteArrayList<>();
		StopSourceCallback stop = connector.receive((payload, properties) -> {
			received.add(new Object[] { payload, properties });
			// The callback hands the payload back unchanged.
			return payload;
		}, queue, 10, 50, formatter, null, null);
		// Polls every 20 ms until the expected count arrives or five seconds pass.
		long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
		while (received.size() < expected && System.nanoTime() < deadline)
			Thread.sleep(20);
		// The extra 300 ms lets any surplus message arrive before the source stops. With expected
		// 0 the loop ends at once, so this wait is the whole window.
		Thread.sleep(300);
		stop.stop();
		return received;
	}

	@Test
	public void sendsToTheRootQueueAndReceivesEachMessageOnceWithItsMsmqProperties() throws Exception {
		MsmqConnector connector = connect(TOKEN, "orders");
		assertTrue(connector.isConnected());
		Map<String, Object> outbound = new LinkedHashMap<>();
		outbound.put("msmq.label", "greeting");
		outbound.put("http.status", "200");
		// A null queue name and an empty one both go to the root queue, orders.
		send(connector, null, "first", outbound);
		send(connector, "", "second", outbound);

		// Both messages arrive, in the order they were sent.
		List<Object[]> received = receive(connector, null, MessageFormatter.ActiveXMessageFormatter, 2);
		assertEquals(2, received.size());
		assertEquals("first", received.get(0)[0]);
		assertEquals("second", received.get(1)[0]);
		@SuppressWarnings("unchecked")
		Map<String, Object> properties = (Map<String, Object>) received.get(0)[1];
		// The msmq.label outbound property comes back on the received message and msmq.id is
		// added, but http.status is not carried over.
		assertEquals("greeting", properties.get("msmq.label"));
		assertTrue(properties.containsKey("msmq.id"));
		assertFalse(properties.containsKey("http.status"));
		// A second receive finds nothing, so each message was delivered only once.
		assertTrue(receive(connector, null, MessageFormatter.ActiveXMessageFormatter, 0).isEmpty());
	}

	/** The name that the connector's metadata advertises in {@code scope} for the label property. */
	private static String advertisedLabel(MsmqConnector connector, String scope) {
		// Finds, in the metadata text of the first key, the first dotted name ending in label that
		// follows "scope: {". For example, "OUTBOUND: {msmq.label=..." gives msmq.label. The lazy
		// match does not cross a line break.
		Matcher name = Pattern.compile(scope + ": \\{.*?([\\w.]+label)=").matcher(connector.retrieveMetadata(connector.retrieveKeys().get(0)).toString());
		assertTrue(name.find());
		return name.group(1);
	}

	@Test
	public void labelSentUnderItsAdvertisedOutboundNameArrivesUnderItsAdvertisedInboundName() throws Exception {
		MsmqConnector connector = connect(TOKEN, "invoices");
		Map<String, Object> outbound = new LinkedHashMap<>();
		// The label is sent under the advertised outbound name and looked up under the advertised
		// inbound name, so the test holds whatever those names are.
		outbound.put(advertisedLabel(connector, "OUTBOUND"), "greeting");
		send(connector, null, "labelled", outbound);

		List<Object[]> received = receive(connector, null, MessageFormatter.ActiveXMessageFormatter, 1);
		assertEquals(1, received.size());
		assertEquals("greeting", ((Map<?, ?>) received.get(0)[1]).get(advertisedLabel(connector, "INBOUND")));
	}

	@Test
	public void queueNameOfTheCallWinsAndNonTextMessagesArriveAsBytes() throws Exception {
		MsmqConnector connector = connect(TOKEN, "orders");
		// The call names the binary queue although orders is the root queue, and the message goes
		// to binary.
		send(connector, "binary", "raw", new LinkedHashMap<>());

		List<Object[]> received = receive(connector, "binary", MessageFormatter.None, 1);
		assertEquals(1, received.size());
		// With MessageFormatter.None the payload arrives as raw bytes, not as a string.
		assertArrayEquals("raw".getBytes(StandardCharsets.UTF_8), (byte[]) received.get(0)[0]);
	}

	@Test
	public void connectRefusesWrongTokenAndUnknownQueueButNeedsNoRootQueue() throws Exception {
		try {
			connect("wrong", "orders");
			fail("wrong token accepted");
		} catch (ConnectionException e) {
			// A wrong token is reported as incorrect credentials.
			assertEquals(ConnectionExceptionCode.INCORRECT_CREDENTIALS, e.getCode());
		}
		try {
			connect(TOKEN, "missing");
			fail("unknown queue accepted");
		} catch (ConnectionException e) {
			// An unknown root queue is refused at connect time with code UNKNOWN.
			assertEquals(ConnectionExceptionCode.UNKNOWN, e.getCode());
			assertEquals("Queue not found: 'missing'", e.getMessage());
		}
		// An empty root queue is accepted at connect time.
		assertTrue(connect(TOKEN, "").isConnected());
	}

	@Test
	public void sendAndReceiveRefuseAMissingOrUnknownQueue() throws Exception {
		MsmqConnector connector = connect(TOKEN, "");
		try {
			// With no root queue and an empty queue name on the call, both send and receive throw
			// MsmqException.
			send(connector, "", "lost", new LinkedHashMap<>());
			fail("send without a queue accepted");
		} catch (MsmqException e) {
			assertEquals("The queueName setting can not be null or empty", e.getMessage());
		}
		try {
			connector.receive((payload, properties) -> payload, null, 10, 50, MessageFormatter.None, null, null);
			fail("receive without a queue accepted");
		} catch (MsmqException e) {
			assertEquals("The queueName setting can not be null or empty", e.getMessage());
		}
		try {
			// An unknown queue named on the call fails on send with the same message that connect
			// gives for an unknown root queue.
			send(connector, "missing", "lost", new LinkedHashMap<>());
			fail("send to an unknown queue accepted");
		} catch (MsmqException e) {
			assertEquals("Queue not found: 'missing'", e.getMessage());
		}
	}

	/** Live threads, not among {@code before}, that run the connector's code. */
	private static long workers(Set<Thread> before) {
		// Counts live threads absent from the snapshot whose stack has a frame of MsmqConnector or
		// of a class nested in it, since startsWith also matches names such as MsmqConnector$1.
		return Thread.getAllStackTraces().entrySet().stream().filter(thread -> !before.contains(thread.getKey()))
				.filter(thread -> Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith(MsmqConnector.class.getName())))
				.count();
	}

	@Test
	public void stopEndsTheWorkerThreadsWaitingOnAnEmptyQueue() throws Exception {
		// The snapshot is taken first so that threads of the service and of earlier tests are not
		// counted.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// Receives on an empty queue and stops after the 300 ms window.
		receive(connect(TOKEN, "invoices"), null, MessageFormatter.None, 0);
		long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(2);
		// The worker threads get up to two seconds after stop to end.
		while (workers(before) > 0 && System.nanoTime() < deadline)
			Thread.sleep(20);
		assertEquals(0, workers(before));
	}
}
