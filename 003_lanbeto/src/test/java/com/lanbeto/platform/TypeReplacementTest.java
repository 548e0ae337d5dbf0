/*
 * Runs TypeReplacement.main on a managed type under EngineTestRunner. It checks that the type's
 * instances are removed, and that a "type:version" argument whose version differs from the type's
 * fails the version audit.
 */
package com.lanbeto.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lanbeto.disttest.Util;
import com.lanbeto.platform.engine.EngineTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Type replacement removes the instances of a type and audits its version.
 */
@RunWith(EngineTestRunner.class)
public class TypeReplacementTest
{
    @Test
    public void instancesAreRemovedAndAWrongVersionFailsTheAudit() throws Exception
    {
        new Util("R1");
        new Util("R2");
        TypeReplacement.main(new String[] {"com.lanbeto.disttest.Util"});
        assertEquals(0, ManagedObject.cardinality(Util.class));
        new Util("R3");
        try
        {
            TypeReplacement.main(new String[] {"com.lanbeto.disttest.Util:Version2"});
            fail();
        }
        catch (ManagedClassError ex)
        {
            assertEquals("version audit of com.lanbeto.disttest.Util failed: the type has version Not Set, not Version2",
                ex.getMessage());
        }
        // R3 is gone as well, so instances are removed even when the version audit fails.
        assertEquals(0, ManagedObject.cardinality(Util.class));
    }
}
