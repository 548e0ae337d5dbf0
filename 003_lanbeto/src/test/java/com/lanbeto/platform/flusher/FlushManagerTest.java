/*
 * Checks that a flush notifier can keep chosen objects in memory when a cache is flushed. It also
 * checks that flushing an object, or clearing a notifier, for a type that is not managed is
 * rejected.
 */
package com.lanbeto.platform.flusher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbeto.disttest.Util;
import com.lanbeto.platform.CacheManager;
import com.lanbeto.platform.ManagedClassError;
import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.engine.EngineTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Flushing through the flush notifier, and flushing what is not managed.
 */
@RunWith(EngineTestRunner.class)
public class FlushManagerTest
{
    /**
     * Notifier for Util that refuses to flush any object whose nodeName is "F2"; every other Util
     * may be flushed.
     */
    static class KeepF2 extends Notifier<Util>
    {
        KeepF2()
        {
            super(Util.class);
        }

        @Override
        public boolean isFlushable(Util object)
        {
            return !object.nodeName.equals("F2");
        }
    }

    @Test
    public void notifierKeepsWhatItRefuses()
    {
        Util a = new Util("F1");
        Util b = new Util("F2");
        CacheManager.getOrCreateCache("utils").addClass(Util.class);
        KeepF2 notifier = new KeepF2();
        // No notifier is expected for Util yet, so installing this one returns null.
        assertEquals(null, FlushManager.setNotifier(notifier));
        // Of a (F1) and b (F2), only a may go, so the cache reports one object flushed and b keeps
        // its state.
        assertEquals(1, CacheManager.getOrCreateCache("utils").flush(0));
        assertTrue(ManagedObject.isEmpty(a));
        assertFalse(ManagedObject.isEmpty(b));
        // clearNotifier hands back the notifier that was installed; with it gone nothing refuses
        // b, so the direct flush below empties it.
        assertSame(notifier, FlushManager.clearNotifier(Util.class));
        CacheManager.CacheFlusher.flush(b);
        assertTrue(ManagedObject.isEmpty(b));
    }

    @Test
    public void unmanagedObjectsAndTypesAreRefused()
    {
        try
        {
            CacheManager.CacheFlusher.flush("text");
            fail();
        }
        catch (ManagedClassError ex)
        {
            // The two calls word their errors differently, so each message is checked as written.
            assertTrue(ex.getMessage().startsWith("Class java.lang.String is not Managed."));
        }
        try
        {
            FlushManager.clearNotifier(String.class);
            fail();
        }
        catch (ManagedClassError ex)
        {
            assertEquals("type java.lang.String is not managed", ex.getMessage());
        }
    }
}
