package com.tibco.ep.security.realm;

/**
 * Base interface for preauthenticated authentication tokens.
 *
 */
public interface PreauthenticatedToken
{
}
