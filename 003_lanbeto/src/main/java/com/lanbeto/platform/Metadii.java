package com.lanbeto.platform;

import com.lanbeto.platform.swbuiltin.EngineServices;
import com.lanbeto.platform.swmetadii.JavaCallback;
import com.lanbeto.platform.swmetadii.NameValue;

/**
 * Meta DII interface to invoke constructors using Meta DII.
 * The caller passes a type name and a list of key name/value pairs;
 * the key values are collected and the constructor for the type is
 * invoked with them.
 */
public class Metadii extends JavaCallback {
    // The static initializer creates the Metadii instance for this engine.
    static {
        // Runs once when the class is loaded. It gets or creates the single Metadii keyed by this
        // engine's id under a write lock.
        new Transaction() {
            @Override
            public void run() {
                KeyManager<Metadii> km =
                    new KeyManager<Metadii>();
                KeyQuery<Metadii> kq =
                     km.createKeyQuery(Metadii.class, "ByEngine");
                KeyFieldValueList fvl = new KeyFieldValueList();
                fvl.add("engineId", EngineServices.getEngineInstance());
                kq.defineQuery(fvl);
                Metadii m = kq.getOrCreateSingleResult(LockMode.WRITELOCK, null);
                // The above will throw or return the singleton instance
                assert m != null;
            }
        }.execute();
    }

    public Metadii(int engineId) {
        super(engineId);
    }

    @Override
    public Object callConstructor(String typeName, NameValue[] keyList) {
        // Key values are added in the order the caller passes them. An empty list invokes the
        // constructor with no key values.
        KeyConstructor kc = new KeyConstructor();
        for (int i = 0; i < keyList.length; ++i) {
            kc.addKeyValue(keyList[i].name, keyList[i].value);
        }
        return kc.invokeConstructor(typeName);
    }
}
