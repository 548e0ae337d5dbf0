package org.mule.modules.msmq;

/**
 * Error raised by the connector when a message can not be sent to or read from the MSMQ REST service.
 */
public class MsmqException extends RuntimeException {
	public MsmqException(String message) {
		super(message);
	}
}
