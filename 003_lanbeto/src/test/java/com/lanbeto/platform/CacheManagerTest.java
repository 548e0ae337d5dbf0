/*
 * Checks, under EngineTestRunner, that a cache's size setters and flush refuse out-of-range values
 * with specific messages. It also checks that adding an unknown type fails with ManagedClassError
 * and that a handle to a deleted cache throws CacheDestroyed. Caches are obtained by name through
 * getOrCreateCache.
 */
package com.lanbeto.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.lanbeto.platform.engine.EngineTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The cache manager's checks on sizes, counts and deleted caches.
 */
@RunWith(EngineTestRunner.class)
public class CacheManagerTest
{
    @Test
    public void sizesOutsideTheMemoryAreRefused()
    {
        CacheManager.Cache cache = CacheManager.getOrCreateCache("sizes");
        cache.setSizePercent(50);
        // 50 percent must equal exactly half of getMemorySize, so memory of 8000 bytes must give
        // 4000.
        assertEquals(com.lanbeto.platform.cache.CacheManagerUtils.getMemorySize() / 2, cache.getCacheSizeBytes());
        try
        {
            cache.setSizePercent(101);
            fail();
        }
        catch (IllegalArgumentException ex)
        {
            assertEquals("Invalid percent 101", ex.getMessage());
        }
        try
        {
            // For a negative byte size only a non-empty message is required, not its wording.
            cache.setSizeBytes(-1);
            fail();
        }
        catch (IllegalArgumentException ex)
        {
            assertFalse(ex.getMessage().isEmpty());
        }
        try
        {
            cache.flush(-1);
            fail();
        }
        catch (IllegalArgumentException ex)
        {
            assertEquals("Invalid numberObjects -1", ex.getMessage());
        }
    }

    @Test
    public void deletedCacheIsDestroyedAndUnknownTypeIsRefused()
    {
        CacheManager.Cache cache = CacheManager.getOrCreateCache("gone");
        try
        {
            cache.addType("no.such.Type");
            fail();
        }
        catch (ManagedClassError ex)
        {
            assertEquals("Type no.such.Type was not found", ex.getMessage());
        }
        // The handle is still referenced after deletion but is destroyed, so a later call on it,
        // here getName, throws.
        CacheManager.deleteCache("gone");
        try
        {
            cache.getName();
            fail();
        }
        catch (CacheManager.CacheDestroyed ex)
        {
            assertEquals("cache gone does not exist", ex.getMessage());
        }
    }

}
