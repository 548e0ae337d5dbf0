/*
 * Sends and receives messages for MSMQ queues through an HTTP proxy, reached over HTTPS at the
 * service address with "/msmq" appended. connect stores the address, token, default queue and
 * impersonation credentials, then probes the proxy's "/test" endpoint; send and receive rely on
 * those stored values as fallbacks. send posts one payload and forwards msmq.* outbound properties
 * as headers. receive starts three workers linked by two single-slot queues: a poller GETs
 * batches, a processor feeds each body part to the flow, and an acknowledger DELETEs each finished
 * batch by id, all ending on a shared StopSignal. Each operation builds its own Jersey client
 * through getClientInstance.
 */
package org.mule.modules.msmq;

import com.google.common.base.Strings;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.JerseyClientBuilder;
import org.glassfish.jersey.media.multipart.BodyPart;
import org.glassfish.jersey.media.multipart.MultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.mule.api.ConnectionException;
import org.mule.api.ConnectionExceptionCode;
import org.mule.api.MuleEvent;
import org.mule.api.MuleMessage;
import org.mule.api.callback.SourceCallback;
import org.mule.api.callback.StopSourceCallback;
import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultMetaDataKey;
import org.mule.common.metadata.DefaultSimpleMetaDataModel;
import org.mule.common.metadata.DefinedMapMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.common.metadata.builder.DefaultMetaDataBuilder;
import org.mule.common.metadata.datatype.DataType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MsmqConnector {
	/**
	 * Static, so it is shared by every connector instance; it is only incremented when trace
	 * logging is enabled.
	 */
	private static int totalReceived=0;
	private static Logger logger = LoggerFactory.getLogger(MsmqConnector.class);
	private static final String ADDRESS_POSTFIX = "/msmq";
	private static final String API_VERSION = "1.5";

	/**
	 * Holds only the host part as given to connect; requests must use getServiceAddress, which
	 * wraps it into the full URL.
	 */
	private String serviceAddress;
	private String accessToken;
	/**
	 * queueName, userName and password are the connect-time defaults that send and receive fall
	 * back to when their own arguments are null or empty.
	 */
	private String queueName;
	private String userName;
	private String password;
	private boolean isConnected;
	/**
	 * Read by getClientInstance each time a client is built, so it affects every later request,
	 * not just the connect probe.
	 */
	private boolean ignoreSSLWarnings;

	/**
	 * Must run before send or receive, because it sets the address, token and fallback values they
	 * read; the flag is stored before the probe client is built so the probe uses the chosen SSL
	 * mode.
	 */
	public void connect(String serviceAddress, String accessToken, String rootQueueName, String rootUserName, String rootPassword, boolean ignoreSSLWarnings) throws ConnectionException {		
		setServiceAddress(serviceAddress);
		setAccessToken(accessToken);
		setQueueName(rootQueueName);
		setUserName(rootUserName);
		setPassword(rootPassword);

		this.ignoreSSLWarnings = ignoreSSLWarnings;

		Client client = getClientInstance();

		// Probes the "/test" endpoint with the same headers a real send uses, so credentials and
		// queue access are checked up front.
		WebTarget webTarget = client.target(getServiceAddress()+"/test");
		Invocation.Builder builder = webTarget.request()
				.header("Content-type", "application/octect-stream")
				.header("Authorization", getAuthorizationHeader())
				.header("mule-msmq-queue-name", queueName)
				.header("mule-api-version", API_VERSION)
				.header("mule-impersonate-username", userName)
				.header("mule-impersonate-password", password);
		// Only the status code is used, so no entity is read and the response and client are
		// closed at once.
		Response response = builder.get();
		response.close();
		client.close();

		// Each rejected status maps to its own ConnectionException; a status not listed here, such
		// as 200 or 500, falls through and the connector is marked connected.
		if (response.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode())
			throw new ConnectionException(ConnectionExceptionCode.INCORRECT_CREDENTIALS, "0", "Authentication with the proxy failed");

		if (response.getStatus() == Response.Status.FORBIDDEN.getStatusCode())
			throw new ConnectionException(ConnectionExceptionCode.INCORRECT_CREDENTIALS, "0", "Access Forbidden to write in queue: '" + queueName + "'");

		if (response.getStatus() == Response.Status.NOT_ACCEPTABLE.getStatusCode())
			throw new ConnectionException(ConnectionExceptionCode.UNKNOWN, "0", "The connector and proxy versions do not match");

		if (response.getStatus() == Response.Status.NOT_FOUND.getStatusCode())
			throw new ConnectionException(ConnectionExceptionCode.UNKNOWN, "0", "Queue not found: '" + queueName + "'");

		// Set only after every status check has passed; disconnect just clears it again.
		isConnected = true;
		logger.info("Connecting to "+getServiceAddress());
	}

	public void disconnect() {
		isConnected = false;
	}

	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * Built from the raw stored address, not the full URL, joined to the token with a dash.
	 */
	public String connectionIdentifier() {
		return this.serviceAddress + "-" + this.accessToken;
	}

	/**
	 * Offers a single key, "Msmq"; retrieveMetadata returns the same model whatever key it is
	 * given.
	 */
	public List<MetaDataKey> retrieveKeys(){
		List<MetaDataKey> entities = new ArrayList<MetaDataKey>();
		entities.add(new DefaultMetaDataKey("Msmq", "Msmq"));
		return entities;
	}

	public MetaData retrieveMetadata(MetaDataKey entityKey) {			
		
		// Dynamic object model named "Msmq"; the payload has no fixed fields and only the
		// properties below are declared.
		DefinedMapMetaDataModel payloadModel = (DefinedMapMetaDataModel)new DefaultMetaDataBuilder()
	    	    .createDynamicObject("Msmq").build();
        
        DefaultMetaData defaultMetaData = new DefaultMetaData(payloadModel);
        
        // Outbound properties
  			
        defaultMetaData.addProperty(MetaDataPropertyScope.OUTBOUND, "msmq.body.type", new DefaultSimpleMetaDataModel(DataType.STRING));
        // These names are the ones send turns into headers, for example msmq.label becomes
        // mule-msmq-label; msmq.use.tracing is declared only as outbound.
        defaultMetaData.addProperty(MetaDataPropertyScope.OUTBOUND, "msmq.label", new DefaultSimpleMetaDataModel(DataType.STRING));
        defaultMetaData.addProperty(MetaDataPropertyScope.OUTBOUND, "msmq.acknowledgement.type", new DefaultSimpleMetaDataModel(DataType.STRING));
        defaultMetaData.addProperty(MetaDataPropertyScope.OUTBOUND, "msmq.attach.sender.id", new DefaultSimpleMetaDataModel(DataType.STRING));
        defaultMetaData.addProperty(MetaDataPropertyScope.OUTBOUND, "msmq.priority", new DefaultSimpleMetaDataModel(DataType.STRING));
        defaultMetaData.addProperty(MetaDataPropertyScope.OUTBOUND, "msmq.connector.type", new DefaultSimpleMetaDataModel(DataType.STRING));
        defaultMetaData.addProperty(MetaDataPropertyScope.OUTBOUND, "msmq.correlation.id", new DefaultSimpleMetaDataModel(DataType.STRING));
        defaultMetaData.addProperty(MetaDataPropertyScope.OUTBOUND, "msmq.use.tracing", new DefaultSimpleMetaDataModel(DataType.STRING));
        defaultMetaData.addProperty(MetaDataPropertyScope.OUTBOUND, "msmq.extension", new DefaultSimpleMetaDataModel(DataType.STRING));
        defaultMetaData.addProperty(MetaDataPropertyScope.OUTBOUND, "msmq.app.specific", new DefaultSimpleMetaDataModel(DataType.STRING));
        
        // Inbound properties
        defaultMetaData.addProperty(MetaDataPropertyScope.INBOUND, "msmq.acknowledgement.type", new DefaultSimpleMetaDataModel(DataType.STRING));
        // These names match what createProperties builds from body-part headers;
        // msmq.acknowledgement, msmq.id, msmq.lookup.id, msmq.message.type and msmq.source.machine
        // are declared only as inbound.
        defaultMetaData.addProperty(MetaDataPropertyScope.INBOUND, "msmq.acknowledgement", new DefaultSimpleMetaDataModel(DataType.STRING));
        defaultMetaData.addProperty(MetaDataPropertyScope.INBOUND, "msmq.attach.sender.id", new DefaultSimpleMetaDataModel(DataType.STRING));
        defaultMetaData.addProperty(MetaDataPropertyScope.INBOUND, "msmq.body.type", new DefaultSimpleMetaDataModel(DataType.STRING));
        defaultMetaData.addProperty(MetaDataPropertyScope.INBOUND, "msmq.connector.type", new DefaultSimpleMetaDataModel(DataType.STRING));
        defaultMetaData.addProperty(MetaDataPropertyScope.INBOUND, "msmq.correlation.id", new DefaultSimpleMetaDataModel(DataType.STRING));
        defaultMetaData.addProperty(MetaDataPropertyScope.INBOUND, "msmq.id", new DefaultSimpleMetaDataModel(DataType.STRING));
        defaultMetaData.addProperty(MetaDataPropertyScope.INBOUND, "msmq.label", new DefaultSimpleMetaDataModel(DataType.STRING));
        defaultMetaData.addProperty(MetaDataPropertyScope.INBOUND, "msmq.lookup.id", new DefaultSimpleMetaDataModel(DataType.STRING));
        defaultMetaData.addProperty(MetaDataPropertyScope.INBOUND, "msmq.message.type", new DefaultSimpleMetaDataModel(DataType.STRING));
        defaultMetaData.addProperty(MetaDataPropertyScope.INBOUND, "msmq.priority", new DefaultSimpleMetaDataModel(DataType.STRING));
        defaultMetaData.addProperty(MetaDataPropertyScope.INBOUND, "msmq.source.machine", new DefaultSimpleMetaDataModel(DataType.STRING));
        defaultMetaData.addProperty(MetaDataPropertyScope.INBOUND, "msmq.extension", new DefaultSimpleMetaDataModel(DataType.STRING));
        defaultMetaData.addProperty(MetaDataPropertyScope.INBOUND, "msmq.app.specific", new DefaultSimpleMetaDataModel(DataType.STRING));  
        return defaultMetaData;
	}

	/**
	 * Sends a message to a Msmq queue
	 *
	 * @param queueName Queue name used to post the message
	 * @param messageFormatter Format of the message
	 */
	
	@Inject
	public void send(String queueName, MessageFormatter messageFormatter, InputStream payload, MuleEvent event, String userName,
			String password, int timeToBeReceived, int timeToReachQueue) throws MsmqException, ConnectionException {

		// An empty argument falls back to the queue from connect, and only when both are null or
		// empty does the send fail before any request is made.
		if (queueName == null || queueName.isEmpty())
		{
			if (getQueueName() == null || getQueueName().isEmpty()){
				throw new MsmqException("The queueName setting can not be null or empty");
			}
			queueName = getQueueName();
		}
		
		// The credential fallbacks raise no error, so an impersonation header may still carry a
		// null or empty value.
		if (userName == null || userName.isEmpty())
			userName = getUserName();

		if (password == null || password.isEmpty())
			password = getPassword();
				
		// A new client is built for this call and closed in the finally block below.
		Client client = getClientInstance();
		WebTarget webTarget = client.target(getServiceAddress());
		
		// The event is used only for its outbound properties; the body comes from the payload
		// stream.
		MuleMessage message = event.getMessage();
		
		Invocation.Builder builder = webTarget.request()
				.header("Content-type", "application/octect-stream")
				.header("Authorization", getAuthorizationHeader())
				.header("mule-msmq-queue-name", queueName)
				.header("mule-api-version", API_VERSION)
				.header("mule-impersonate-username", userName)
				.header("mule-impersonate-password", password)
				.header("mule-msmq-message-formatter", messageFormatter.toString());
		
		// Each outbound property starting with "msmq." becomes a header, for example
		// "msmq.correlation.id" is sent as "mule-msmq-correlation-id" with the value's toString.
		for (String property : message.getOutboundPropertyNames())
		{
			if (property.startsWith("msmq."))
			{
				String headerName = "mule-" + property.replace(".", "-");
				builder.header(headerName, message.getOutboundProperty(property).toString());
			}
		}
		
		//add time-to-be-received and time-to-reach-queue headers
		builder.header("mule-msmq-time-received", timeToBeReceived);
		// Both limits are sent as header values exactly as the caller's ints, with no conversion
		// or default.
		builder.header("mule-msmq-time-reach", timeToReachQueue);
		
		// The payload stream is posted with a wildcard media type; the explicit Content-type
		// header above is set separately.
		Response response = builder.post(Entity.entity(payload, MediaType.WILDCARD_TYPE));
		// The finally block closes the response and client whether the status check passes or
		// throws.
		try {
			if (response.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode())
				throw new MsmqException("Authentication with the proxy failed");

			if (response.getStatus() == Response.Status.FORBIDDEN.getStatusCode())
				throw new MsmqException("Access Forbidden to write in queue: '" + queueName + "'");

			if (response.getStatus() == Response.Status.NOT_ACCEPTABLE.getStatusCode())
				throw new MsmqException("The connector and proxy versions do not match");

			if (response.getStatus() == Response.Status.NOT_FOUND.getStatusCode())
				throw new MsmqException("Queue not found: '" + queueName + "'");

			// Only 201 Created counts as success; any other unlisted status puts the proxy's
			// response body text into the exception message.
			if (response.getStatus() != Response.Status.CREATED.getStatusCode())
				throw new MsmqException("The message could not be sent. An exception has been thrown: " + response.readEntity(String.class));
		} finally {
			response.close();
			client.close();
		}
	}

	/**
	 * Reads messages incoming into Msmq queue. Every incoming batch of messages in the given queue will trigger the execution of a flow.
	 *
	 * @param sourceCallback Source callback
	 * @param pollingFrecuency Polling frequency in milliseconds
	 * @param queueName Queue name that will be listenenig for incoming messages
	 * @param messageCount Number of messages to return per batch
	 * @param messageFormatter Message formatter for incoming messages.
	 * @return callback that stops the polling threads
	 * @throws org.mule.api.ConnectionException
	 */
	public StopSourceCallback receive(SourceCallback sourceCallback,
			String queueName,
			Integer messageCount,
			int pollingFrecuency,
			MessageFormatter messageFormatter,
			String userName,
			String password) 
					throws ConnectionException {
		
				
		// Same fallbacks as send: the queue must resolve to a non-empty name, while the
		// credentials may stay null or empty.
		if (queueName == null || queueName.isEmpty())
		{
			if (getQueueName() == null || getQueueName().isEmpty()){
				throw new MsmqException("The queueName setting can not be null or empty");
			}
			queueName = getQueueName();
		}
		
		if (userName == null || userName.isEmpty())
			userName = getUserName();

		if (password == null || password.isEmpty())
			password = getPassword();
		
		// One flag shared by all three workers and the returned stop callback.
		final StopSignal stopSignal = new StopSignal();


		// Capacity one, fair: the poller cannot hand over a new batch until the processor has
		// taken the previous one, so at most one fetched batch waits.
		ArrayBlockingQueue<Response> receivedMessagesQueue = new ArrayBlockingQueue<Response>(1, true);

		//creates a pool with 1 thread to get messages from the API
		final ExecutorService getMessagesThreadPool = Executors.newCachedThreadPool();
		// The loop runs exactly once, starting a single poller in the cached pool.
		for (int i=1; i<=1; i++) {
			getMessagesThreadPool.execute(new GetMessagesFromApiCommand(
					getClientInstance(),
					getAuthorizationHeader(),
					getServiceAddress(),
					queueName,
					userName,
					password,
					messageCount,
					messageFormatter,
					receivedMessagesQueue,
					stopSignal,
					pollingFrecuency));
		}
		
		// Carries batch ids from the processor to the acknowledger, also with room for one.
		ArrayBlockingQueue<String> processedMessagesQueue = new ArrayBlockingQueue<String>(1, true);
		
		final ExecutorService ackProcessedMessagesThreadPool = Executors.newCachedThreadPool();
		for (int i=1; i<=1; i++) {
			// Again one worker; it gets its own client, separate from the poller's.
			ackProcessedMessagesThreadPool.execute(new AckProcessedMessagesCommand(
					getClientInstance(),
					getAuthorizationHeader(),
					getServiceAddress(),
					queueName,
					userName,
					password,
					messageCount,
					messageFormatter,
					processedMessagesQueue,
					stopSignal));
		}
		
		// A single thread, so batches reach the flow one at a time and in the order the poller
		// fetched them.
		final ExecutorService processMessagesThreadPool = Executors.newSingleThreadExecutor();			
		processMessagesThreadPool.execute(new Runnable() {
			public void run() {
				while (!stopSignal.isShouldStop()) {
					try {
						// Blocks until a batch arrives; once stopped, only the interrupt from
						// shutdownNow releases it, and the loop then exits on the flag.
						Response response = receivedMessagesQueue.take();
						// Rechecked after the wait so a batch taken after stop is not passed to
						// the flow.
						if (!stopSignal.isShouldStop()) {
							processClientResponse(response, sourceCallback, processedMessagesQueue);
						}
					} catch (InterruptedException e) {
						logger.error("Error while trying to process response. " + e.getMessage(), e);
					}
				}
				if (stopSignal.isShouldStop()) {
					return;
				}
			}
		});
		
		// Stop raises the flag, then gives the poller, processor and acknowledger up to one second
		// each, in that order, before interrupting them with shutdownNow.
		return new StopSourceCallback() {
			
			@Override
			public void stop() throws Exception {
				stopSignal.setShouldStop(true);
				try {
					if (!getMessagesThreadPool.awaitTermination(1, TimeUnit.SECONDS)) {
						getMessagesThreadPool.shutdownNow();
					}
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
				try {
					if (!processMessagesThreadPool.awaitTermination(1, TimeUnit.SECONDS)) {
						processMessagesThreadPool.shutdownNow();
					}
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
				try {
					if (!ackProcessedMessagesThreadPool.awaitTermination(1, TimeUnit.SECONDS)) {
						ackProcessedMessagesThreadPool.shutdownNow();
					}
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		};
	}
	
	/**
	 * The field is volatile so the flag set by the stop callback's thread is seen by every
	 * worker's loop.
	 */
	public class StopSignal {
		private volatile boolean shouldStop = false;

		public boolean isShouldStop() {
			return this.shouldStop;
		}

		public void setShouldStop(boolean value) {
			this.shouldStop = value;
		}
	}
	
	/**
	 * Synchronized on the connector, so calls from the processor threads of different receive
	 * operations on one instance run one at a time.
	 */
	private synchronized void processClientResponse(Response response, SourceCallback sourceCallback, ArrayBlockingQueue<String> processedMessagesQueue) {
		try {
			// The entity is a multipart body; this read works only because getClientInstance
			// registers MultiPartFeature on every client.
			MultiPart multipart = response.readEntity(MultiPart.class);
			List<BodyPart> bodyParts = multipart.getBodyParts();

			// The batch id comes from the response header, not from a body part, and is null when
			// the header is absent.
			String id = (response.getHeaders().getFirst("mule-msmq-message-id") != null) ? response.getHeaders().getFirst("mule-msmq-message-id").toString() : null;											

			int count = 0;
			for (BodyPart bodyPart : bodyParts) {
				Map<String, Object> properties = createProperties(bodyPart);

				// A text/plain part reaches the flow as a String; any other media type is read
				// fully into a byte array.
				if (bodyPart.getMediaType().toString().equalsIgnoreCase("text/plain")) {
					sourceCallback.process(bodyPart.getEntityAs(String.class), properties);
				} else {
					byte[] messageBytes = IOUtils.toByteArray(bodyPart.getEntityAs(InputStream.class));
					sourceCallback.process(messageBytes, properties);
				}
				count++;
			}

			// After the multipart is closed, the batch id goes to the acknowledger, retrying every
			// 100 ms while its slot is full; a null id makes offer throw, which the catch logs, so
			// that batch is not acknowledged.
			multipart.close();
			
			//Mark the list of messages as processed
			logger.trace("Received from queue "+ queueName + " batch id "+id+" with "+count+" messages");
			if (logger.isTraceEnabled()){
				totalReceived+=count;
				logger.trace("Total received "+totalReceived+" messages");
			}
			while (!processedMessagesQueue.offer(id, 100, TimeUnit.MILLISECONDS));			

		} catch (Exception e) {
			// An exception from the callback or from reading a part also lands here, so the batch
			// id is never queued and no DELETE is sent for it.
			logger.error("Error while trying to process response. " + e.getMessage(), e);
		}
	}

	
	/**
	 * Polls the proxy for batches; every value is copied at construction, so a later connect does
	 * not change a running receive.
	 */
	private class GetMessagesFromApiCommand implements Runnable {
		private Client client;
		private String authorizationHeader;
		private String serviceAddress;
		private String queueName;
		private String userName;
		private String password;
		private Integer messageCount;
		private MessageFormatter messageFormatter; 
		private ArrayBlockingQueue<Response> receivedMessagesQueue;
		private StopSignal stopSignal;
		private Integer pollingFrequency;

		public GetMessagesFromApiCommand(Client client,
				String authorizationHeader,
				String serviceAddress,
				String queueName,
				String userName,
				String password,
				Integer messageCount,
				MessageFormatter messageFormatter, 
				ArrayBlockingQueue<Response> receivedMessagesQueue,
				StopSignal stopSignal,
				Integer pollingFrecuency) {

			this.client = client;
			this.authorizationHeader = authorizationHeader;
			this.serviceAddress = serviceAddress;
			this.queueName = queueName;
			this.userName = userName;
			this.password = password;
			this.messageCount = messageCount;
			this.messageFormatter = messageFormatter; 
			this.receivedMessagesQueue = receivedMessagesQueue;
			this.stopSignal = stopSignal;
			this.pollingFrequency=pollingFrecuency;

		}

		@Override
		public void run() {
			while (!stopSignal.isShouldStop()) {
				try {
					// Asks for up to messageCount messages per request, for example 10 gives
					// ".../msmq?count=10".
					WebTarget webTarget = client.target(serviceAddress + "?count=" + messageCount.toString());
					Invocation.Builder invocationBuilder = webTarget.request()
							.header("Authorization", authorizationHeader)
							.header("mule-msmq-queue-name", queueName)
							.header("mule-api-version", API_VERSION)
							.header("mule-impersonate-username", userName)
							.header("mule-impersonate-password", password)
							.header("mule-msmq-message-formatter", messageFormatter.toString());

					Response response = invocationBuilder.get();
					// A non-OK response is closed here; an OK one stays open because the processor
					// reads its entity later.
					if (response.getStatus() != Response.Status.OK.getStatusCode())
						response.close();

					// These throws are caught below and logged, and the loop then polls again
					// without pausing.
					if (response.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode())
						throw new MsmqException("Authentication with the proxy failed");

					if (response.getStatus() == Response.Status.FORBIDDEN.getStatusCode())
						throw new MsmqException("Access Forbidden to write in queue: '" + queueName + "'");

					if (response.getStatus() == Response.Status.NOT_ACCEPTABLE.getStatusCode())
						throw new MsmqException("The connector and proxy versions do not match");

					if (response.getStatus() == Response.Status.NOT_FOUND.getStatusCode())
						throw new MsmqException("Queue not found: '" + queueName + "'");

					// Retries every 100 ms until the processor takes the previous batch, which
					// holds back polling while a batch is being processed.
					if (response.getStatus() == Response.Status.OK.getStatusCode())
						while (!receivedMessagesQueue.offer(response, 100, TimeUnit.MILLISECONDS));
					
					// Only 204 No Content makes the poller wait pollingFrequency milliseconds
					// before asking again.
					if (response.getStatus()==Response.Status.NO_CONTENT.getStatusCode())
						Thread.sleep(pollingFrequency);
					
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
			if (stopSignal.isShouldStop()) {
				return;
			}
		}
	}
	
	/**
	 * Acknowledges finished batches by id; the message count and formatter given to its
	 * constructor are not stored.
	 */
	private class AckProcessedMessagesCommand implements Runnable {
		private Client client;
		private String authorizationHeader;
		private String serviceAddress;
		private String queueName;
		private String userName;
		private String password;
		private ArrayBlockingQueue<String> processedMessagesQueue;
		private StopSignal stopSignal;

		public AckProcessedMessagesCommand(Client client,
				String authorizationHeader,
				String serviceAddress,
				String queueName,
				String userName,
				String password,
				Integer messageCount,
				MessageFormatter messageFormatter, 
				ArrayBlockingQueue<String> processedMessagesQueue,
				StopSignal stopSignal) {

			this.client = client;
			this.authorizationHeader = authorizationHeader;
			this.serviceAddress = serviceAddress;
			this.queueName = queueName;
			this.userName = userName;
			this.password = password;
			this.processedMessagesQueue = processedMessagesQueue;
			this.stopSignal = stopSignal;
		}

		@Override
		public void run() {
			while (!stopSignal.isShouldStop()) {
				try {					
					WebTarget webTarget = client.target(serviceAddress);
					// Blocks until the processor queues a batch id.
					String id = processedMessagesQueue.take();
					
					// An empty id is skipped, so no DELETE is sent for it.
					if (!Strings.isNullOrEmpty(id)){
						// The DELETE carries the batch id as a header; the response is closed at
						// once and its status is not checked.
						webTarget.request()
						.header("Authorization", authorizationHeader)
						.header("mule-msmq-queue-name", queueName)
						.header("mule-api-version", API_VERSION)
						.header("mule-impersonate-username", userName)
						.header("mule-impersonate-password", password)
						.header("mule-msmq-message-id",id)
						.delete().close();
						logger.trace("Batch id "+id+" marked as processed");
					}
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}		
			}
			if (stopSignal.isShouldStop()) {
				return;
			}
		}
	}

	private Client getClientInstance() throws ConnectionException {
		// Every client registers MultiPartFeature, which processClientResponse needs to read batch
		// bodies.
		ClientConfig config = new ClientConfig(MultiPartFeature.class);		
		// The flag picks between a client built from the SSL context and host name verifier below
		// and one with default settings.
		if(ignoreSSLWarnings) {
			try {
				TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}
					public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {}
					public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {}
				} };

				SSLContext sslContext = SSLContext.getInstance("SSL");
				sslContext.init(null, trustAllCerts, new SecureRandom());

				// Create all-trusting host name verifier
				HostnameVerifier allHostsValid = new HostnameVerifier() {
					public boolean verify(String hostname, SSLSession session) {
						return true;
					}
				};

				return new JerseyClientBuilder().
						sslContext(sslContext).
						hostnameVerifier(allHostsValid).
						withConfig(config).build();
			} catch (NoSuchAlgorithmException e) {
				// Either failure is reported as a ConnectionException, so connect, send and
				// receive can all fail with it while building a client.
				throw new ConnectionException(ConnectionExceptionCode.UNKNOWN, "0", "SSL Context can not be initialized");
			} catch (KeyManagementException e) {
				throw new ConnectionException(ConnectionExceptionCode.UNKNOWN, "0", "SSL Context can not be initialized");
			}
		} else {			
			return JerseyClientBuilder.createClient(config);
		}
	}

	/**
	 * Sent as the message formatter header using the constant's name, for example
	 * "ActiveXMessageFormatter".
	 */
	public enum MessageFormatter{
		None,
		ActiveXMessageFormatter
	}

	public void setServiceAddress(String serviceAddress) {
		this.serviceAddress = serviceAddress;
	}

	/**
	 * Returns the derived HTTPS URL, not the stored host, so connectionIdentifier and this getter
	 * differ.
	 */
	public String getServiceAddress() {
		return serviceUrl(serviceAddress);
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * The header is the word "Mule", a space and the token; a null token yields the text "Mule
	 * null".
	 */
	private String getAuthorizationHeader() {
		return "Mule "+ accessToken;
	}

	private String getQueueName() {
		return queueName;
	}

	private void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	private String getUserName() {
		return userName;
	}

	private void setUserName(String userName) {
		this.userName = userName;
	}

	private String getPassword() {
		return password;
	}

	private void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Reverses send's header naming for one body part, so the flow receives the msmq.* inbound
	 * properties.
	 */
	private Map<String, Object> createProperties(BodyPart bodyPart)
	{
		Map<String, Object> properties = new HashMap<String, Object>();

		for (Map.Entry<String, List<String>> entry : bodyPart.getHeaders().entrySet())
		{
			// Only headers starting with "mule-msmq" are kept, and only the first value of each.
			if (entry.getKey().startsWith("mule-msmq"))
			{
				// Dropping the nine characters of "mule-msmq" and turning dashes into dots maps
				// "mule-msmq-label" to "-label", then ".label", giving "msmq.label".
				String key = "msmq" + entry.getKey().substring(9).replace("-", ".");
				properties.put(key, entry.getValue().get(0));
			}
		}
		return properties;
	}

	/**
	 * Always uses the https scheme; the address is inserted as given, with no validation.
	 */
	private static String serviceUrl(String address) {
		return String.format("https://%s%s", address, ADDRESS_POSTFIX);
	}

}
