// Stand-in for the Mule host's connection failure type (Mule is not served); only what the connector calls.
package org.mule.api;

public class ConnectionException extends Exception {
	private final ConnectionExceptionCode code;

	public ConnectionException(ConnectionExceptionCode code, String thirdPartyCode, String message) {
		super(message);
		this.code = code;
	}

	public ConnectionExceptionCode getCode() {
		return code;
	}
}
