package com.tibco.ep.security.trustedhosts;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Objects;

/**
 * This class represents any IPv4 network, defined by a {@link InetAddress} and
 * a CIDR mask.
 */
class IPv4CIDRBlock extends CIDRBlock
{
    /**
     * Holds the address as given, not masked. contains applies the mask to both sides at compare
     * time.
     */
    final int address;
    final int mask;
    final String stringRepresentation;

    /**
     * A mask with 32 bits set to {@code 1}.
     */
    private static final int ALLBITS_MASK = 0xffffffff;

    /**
     * A constant used to extract each of the 4 bytes that make up an IPv4
     * address.
     */
    private static final int BYTE_MASK = 0xFF;


    /**
     * Instantiates a new {@code IPv4CIDRBlock} from the given
     * {@link InetAddress} and mask bit count. For example, if the given
     * {@link InetAddress} was 192.168.12.4 and the mask bit count was "24" then
     * this IPv4CIDR block would represent 192.168.12.0/255.255.255.0.
     * 
     * @param address
     *            A {@link InetAddress} whose {@code int} value represents the
     *            network address
     * @param maskBits
     *            The number bits in the mask (e.g., 8 for ../8, 24 for ../24).
     * @param stringRepresentation
     *            String representing CIDR block by ipaddress/maskBits, used as
     *            string representation of this object
     * @throws AssertionError
     *             If the {@link InetAddress} does not contain 4 labels.
     */
    IPv4CIDRBlock(InetAddress address, int maskBits, String stringRepresentation)
    {
        // Get the 4 bytes that constitute the IPv4 address, then combine them
        // to get the address as a single int.
        this.address = parseIPv4toInt(address);

        // The mask has a variable number of high-order bits matching the bit
        // count, and the remaining low-order bits all set to zero. A shift by 32
        // would leave all bits set, so a zero bit count gets an empty mask.
        this.mask = maskBits == 0 ? 0 : ALLBITS_MASK << (32 - maskBits);
        this.stringRepresentation = stringRepresentation;
    }

    @Override
    public boolean contains(InetAddress addr)
    {
        // If not an IPv4 address then return false
        if (!(addr instanceof Inet4Address))
        {
            return false;
        }

        // Get the literal IP address (not qualified by the hostname) as a number
        int address = parseIPv4toInt(addr);

        // If applying the mask to each address produces the same result, then
        // we are equal (i.e., in the same network).
        return (this.address & mask) == (address & mask);
    }

    @Override
    public String getStringRepresentation()
    {
        return stringRepresentation;
    }

    /**
     * Utility for parsing IPv4 as an integer.
     * 
     * @param inetAddress
     *            a presumably IPv4 {@link InetAddress}
     * @return the int-representation of the IPv4 address.
     * @throws IllegalArgumentException
     */
    private int parseIPv4toInt(InetAddress inetAddress) throws IllegalArgumentException
    {
        assert inetAddress instanceof Inet4Address : String.format("Expected Inet4Address but got %s", inetAddress);

        byte[] labels = inetAddress.getAddress();
        assert labels.length == 4 : String.format("Expected 4 bytes, but got %d bytes in Inet4Address", labels.length);

        // Mask and bitshift each byte of the representation and bitwise-OR the
        // results.
        return (labels[0] << 24) & (BYTE_MASK << 24) | (labels[1] << 16) & (BYTE_MASK << 16) | (labels[2] << 8) & (BYTE_MASK << 8) | (labels[3] << 0) & (BYTE_MASK << 0);
    }

    /**
     * The original string is part of equality, so one network written two ways counts as two
     * blocks. hashCode uses the same three fields.
     */
    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof IPv4CIDRBlock))
        {
            return false;
        }

        IPv4CIDRBlock otherIPv4CIDR = (IPv4CIDRBlock) other;

        return this.address == otherIPv4CIDR.address
                && this.mask == otherIPv4CIDR.mask
                && this.stringRepresentation.equals(otherIPv4CIDR.stringRepresentation);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(address, mask, stringRepresentation);
    }
}
