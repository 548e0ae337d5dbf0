package com.lanbeto.platform.highavailability;

import com.lanbeto.platform.annotation.Managed;
import com.lanbeto.platform.disteng.DEPartitionMapper;

/**
 * The partition mapper is used to turn a managed object instance into a
 * partition that will be used to store it.
 * <p>
 * Subclasses must implement the getPartition method.
 * </p>
 * 
 * 
 * @see Partition
 * 
 * 
 * @see PartitionManager#setMapper
 */
@Managed
public abstract class PartitionMapper extends DEPartitionMapper
{
    /**
     * Public constant string exposed to mapper implementations; it is not referred to in this
     * class.
     */
    public static final String NOT_PARTITIONED = "__none_";

    /**
     * PartitionMapper properties
     */
    public static final class Properties
    {
        /**
         * Enumerated types that define how to handle object partitioning on
         * behalf of this class.
         * 
         * 
         * @see PartitionManager#setMapper
         */
        public static enum Audit
        {
            /**
             * Misspelled alias of VERIFY_PARTITIONING.
             */
            @Deprecated
            VERIFY_PARTIONING,

            /**
             * Verify partitioning against the mapper.
             */
            VERIFY_PARTITIONING,

            /**
             * Verify partitioning with deferred mapper installation.
             */
            VERIFY_DEFER_INSTALL,

            /**
             * Do not perform any partition mapper auditing.
             */
            IGNORE_PARTITIONING
        };

        /**
         * Construct with defaults
         */
        public Properties()
        {
            // Matches the audit setMapper uses when no properties are passed at all.
            m_audit = Audit.IGNORE_PARTITIONING;
        }

        /**
         * Construct with property
         */
        public Properties(Audit audit)
        {
            // The value is stored unchecked. If properties holding a null audit reach setMapper,
            // the switch in PartitionManager.mapAudit throws NullPointerException.
            m_audit = audit;
        }

        /**
         * Set the audit setting
         */
        public void setAudit(Audit audit)
        {
            m_audit = audit;
        }

        /**
         * Return the audit setting
         */
        public Audit getAudit()
        {
            return m_audit;
        }

        /**
         * Package-private, so classes in this package can read it directly.
         */
        Audit m_audit;
    }

    /**
     * The get partition method. You must override this method.
     * 
     * @param obj
     *            managed object to map into a partition
     * @return the name of the partition
     */
    @Override
    public abstract String getPartition(Object obj);

}
