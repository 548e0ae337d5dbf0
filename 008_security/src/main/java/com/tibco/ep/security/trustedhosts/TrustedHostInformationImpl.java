/*
 * Holds one trust result as three strings: the network address, the host name and the source that
 * granted trust. All three are set once in the constructor and never change. Equality and hashing
 * use all three, and equals reads the other side through the TrustedHostInformation getters, so
 * another implementation with the same values counts as equal.
 */
package com.tibco.ep.security.trustedhosts;

import java.util.Objects;

final class TrustedHostInformationImpl implements TrustedHostInformation
{
    private final String networkAddress;
    private final String hostName;
    private final String source;
    
    TrustedHostInformationImpl(String networkAddress, String hostName, String source)
    {
        this.networkAddress = networkAddress;
        this.hostName = hostName;
        this.source = source;
    }

    @Override
    public String getNetworkAddress()
    {
        return networkAddress;
    }

    @Override
    public String getHostName()
    {
        return hostName;
    }

    @Override
    public String getSource()
    {
        return source;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        if (!(o instanceof TrustedHostInformation))
        {
            return false;
        }
        TrustedHostInformation trustedHostInformation = (TrustedHostInformation) o;
        // Any of the fields may be null, and Objects.equals treats two nulls as equal.
        return Objects.equals(networkAddress, trustedHostInformation.getNetworkAddress())
                && Objects.equals(hostName, trustedHostInformation.getHostName())
                && Objects.equals(source, trustedHostInformation.getSource());
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(networkAddress, hostName, source);
    }

    @Override
    public String toString()
    {
        // Null fields print as the text null.
        return  "[networkAddress:"+networkAddress+";hostName:"+hostName+";source:"+source+"]";

    }
    
    
}
