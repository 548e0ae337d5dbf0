package com.tibco.ep.security.trustedhosts;

import com.tibco.ep.security.SecurityMessageBundle;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A generic representation of any network with an associated contains/trust
 * method to check whether an ip address belongs to this CIDR block.
 */
abstract class CIDRBlock
{

    /** logging **/
    private final static Logger DEBUG_LOGGER = LoggerFactory.getLogger(CIDRBlock.class);

    /**
     * Separator between address and prefix length. Its presence is also what makes
     * CIDRTrustedHostsManager claim a configuration string.
     */
    static final String CIDR_DELIM = "/";

    /**
     * Returns true if this CIDR block contains/trusts the given
     * {@link InetAddress}.
     * 
     * @param addr
     *            The {@link InetAddress} to check.
     * @return {@code true} if the given {@link InetAddress} is contained by
     *         this CIDR block.
     */
    public abstract boolean contains(InetAddress addr);

    /**
     * Returns a string representation of this CIDR block, suitable for adding
     * to the set of configured trust managers.
     * 
     * @return A string representation of this CIDR block, suitable for adding
     *         to the set of configured trust managers.
     */
    public abstract String getStringRepresentation();

    /**
     * Returns the CIDR block object representing the CIDR of the string given
     * 
     * @param cidrBlockNotation
     *            string representing a CIDR block
     * @return CIDRBlock object representing CIDR block
     * @throws IllegalArgumentException
     *             if the string is not a valid CIDR block
     */
    public static CIDRBlock parse(String cidrBlockNotation) throws IllegalArgumentException
    {
        String[] cidr = cidrBlockNotation.split(CIDR_DELIM);
        if (cidr.length != 2)
        {
            throw new IllegalArgumentException(MessageFormat.format(SecurityMessageBundle.ILLEGAL_CIDR_INPUT, cidrBlockNotation));
        }
        String host = cidr[0];
        
        try
        {
            InetAddress hostAddress = InetAddress.getByName(host);
            int maskBits = Integer.parseInt(cidr[1]);
            
            if (hostAddress instanceof Inet4Address)
            {
                DEBUG_LOGGER.trace("'{}' recognized as IPv4 CIDR", cidrBlockNotation);
                return new IPv4CIDRBlock(hostAddress, maskBits, cidrBlockNotation);
            }
            else if (hostAddress instanceof Inet6Address)
            {
                DEBUG_LOGGER.trace("'{}' recognized as IPv6 CIDR", cidrBlockNotation);
                return new IPv6CIDRBlock(hostAddress, maskBits, cidrBlockNotation);
            }
        }
        catch(UnknownHostException e)
        {
            // An unresolvable host and a non-numeric prefix length both surface as
            // IllegalArgumentException, with the original exception as cause.
            throw new IllegalArgumentException(MessageFormat.format(SecurityMessageBundle.ILLEGAL_CIDR_INPUT, cidrBlockNotation), e);
        }
        catch(NumberFormatException e)
        {
            throw new IllegalArgumentException(MessageFormat.format(SecurityMessageBundle.ILLEGAL_CIDR_INPUT, cidrBlockNotation), e);
        }
        
        // Reached only if the resolved address is neither IPv4 nor IPv6.
        throw new IllegalArgumentException(MessageFormat.format(SecurityMessageBundle.ILLEGAL_CIDR_INPUT, cidrBlockNotation));
    }

}
