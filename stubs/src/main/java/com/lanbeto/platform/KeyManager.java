// Stand-in for the engine's key manager: makes key queries over the in-memory managed object store.
package com.lanbeto.platform;

public class KeyManager<T>
{
    public KeyQuery<T> createKeyQuery(Class<T> klass, String keyName)
    {
        return new KeyQuery<T>(klass, keyName);
    }
}
