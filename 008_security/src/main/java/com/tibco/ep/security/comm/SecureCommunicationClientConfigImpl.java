/*
 * Concrete client-side configuration that the registry creates when storing a copy of a client
 * config.
 */
package com.tibco.ep.security.comm;

/**
 * Adds no members; its type alone lets getClientConfig's instanceof check accept the stored copy.
 */
public final class SecureCommunicationClientConfigImpl extends SecureCommunicationConfigImpl implements SecureCommunicationClientConfig
{
}
