package com.tibco.ep.security.trustedhosts;

import java.math.BigInteger;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Objects;

public class IPv6CIDRBlock extends CIDRBlock
{
    /**
     * Built from the 16 address bytes as a signed two's-complement number, so addresses with the
     * top bit set are negative. Masking both sides with the same 128-bit mask keeps the comparison
     * consistent.
     */
    final BigInteger address;
    final BigInteger mask;
    final String stringRepresentation;
    
    private static final int IPV6_BITS = 128;
    
    /**
     * Instantiates a new {@code IPv6CIDRBlock} from the given
     * {@link InetAddress} and mask bit count. For example, if the given
     * {@link InetAddress} was 2001:db8:100::10 and the mask bit count was "64"
     * then this IPv6CIDR block would represent 2001:db8:100::10/ffff:ffff:ffff:ffff::
     * 
     * @param address
     *            A {@link InetAddress} whose {@link BigInteger} value
     *            represents the network address
     * @param maskBits
     *            The number bits in the mask (e.g., 10 for ../10, 64 for ../64).
     * @param stringRepresentation
     *            String representing CIDR block by ipaddress/maskBits, used as
     *            string representation of this object
     * @throws AssertionError
     *             If the {@link InetAddress} is not a valid IPv6 address
     */
    IPv6CIDRBlock(InetAddress address, int maskBits, String stringRepresentation)
    {
        // Get the 16 bytes that constitute the IPv6 address, then combine them
        // to get the address as a single big integer (128 bits).
        this.address = parseIPv6toBigInteger(address);

        // The mask has a variable number of high-order bits matching the bit
        // count, and the remaining low-order bits all set to zero.
        BigInteger tempMask = BigInteger.ZERO;
        // Example: 64 mask bits build 2^64-1, and shifting by 64 turns that into
        // ffff:ffff:ffff:ffff::. With 0 bits the mask is zero and every IPv6 address matches. With
        // 128 bits the whole address must match.
        for (int i = 0; i < maskBits; i++)
        {
            tempMask = tempMask.shiftLeft(1).add(BigInteger.ONE);
        }
        this.mask = tempMask.shiftLeft(IPV6_BITS-maskBits);
        this.stringRepresentation = stringRepresentation;
    }

    @Override
    public boolean contains(InetAddress addr)
    {
        // If not an IPv6 address then return false
        if (!(addr instanceof Inet6Address))
        {
            // An IPv4 address never matches an IPv6 block.
            return false;
        }

        // Get the literal IP address (not qualified by the hostname) as a number
        BigInteger address = parseIPv6toBigInteger(addr);

        // If applying the mask to each address produces the same result, then
        // we are equal (i.e., in the same network).
        return this.address.and(this.mask).equals(address.and(this.mask));
    }

    @Override
    public String getStringRepresentation()
    {
        return stringRepresentation;
    }

    /**
     * Utility for parsing IPv6 contents into a {@link BigInteger} representation.
     * 
     * @param inetAddress
     *            a presumably IPv6 {@link InetAddress}
     * @return the {@link BigInteger}-representation of the IPv6 address.
     * @throws IllegalArgumentException
     */
    private BigInteger parseIPv6toBigInteger(InetAddress inetAddress) throws IllegalArgumentException
    {
        assert inetAddress instanceof Inet6Address : String.format("Expected Inet4Address but got %s", inetAddress);

        byte[] labels = inetAddress.getAddress();
        
        // convert to BigInteger
        return new BigInteger(labels);
    }

    /**
     * As with IPv4 blocks, the original string is part of equality, so equal networks written
     * differently are distinct entries.
     */
    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof IPv6CIDRBlock))
        {
            return false;
        }

        IPv6CIDRBlock otherIPv6CIDR = (IPv6CIDRBlock) other;
        
        return this.address.equals(otherIPv6CIDR.address)
                && this.mask.equals(otherIPv6CIDR.mask)
                && this.stringRepresentation.equals(otherIPv6CIDR.stringRepresentation);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(address, mask, stringRepresentation);
    }
}
