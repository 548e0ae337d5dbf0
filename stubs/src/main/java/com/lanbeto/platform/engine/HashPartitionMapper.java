// Stand-in for a partition mapper the node is given by its administrator: places an object of a type into
// one of a list of partitions by the hash of one of its fields.
package com.lanbeto.platform.engine;

import com.lanbeto.platform.highavailability.PartitionMapper;

import java.lang.reflect.Field;
import java.util.Objects;

public class HashPartitionMapper extends PartitionMapper
{
    private final String m_field;
    private final String[] m_partitions;

    public HashPartitionMapper(String field, String[] partitions)
    {
        m_field = field;
        m_partitions = partitions.clone();
    }

    @Override
    public String getPartition(Object obj)
    {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(m_field);
                f.setAccessible(true);
                return m_partitions[Math.floorMod(Objects.hashCode(f.get(obj)), m_partitions.length)];
            }
            catch (NoSuchFieldException ex)
            {
                // look further up
            }
            catch (IllegalAccessException ex)
            {
                throw new IllegalStateException(ex);
            }
        }
        return NOT_PARTITIONED;
    }
}
