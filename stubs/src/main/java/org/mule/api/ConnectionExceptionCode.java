// Stand-in for the Mule host's connection failure codes; only the codes the connector uses.
package org.mule.api;

public enum ConnectionExceptionCode {
	INCORRECT_CREDENTIALS,
	UNKNOWN
}
