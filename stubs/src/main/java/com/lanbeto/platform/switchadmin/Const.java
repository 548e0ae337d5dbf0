// Stand-in for the engine's administration constants: how the node's single authenticator is keyed.
package com.lanbeto.platform.switchadmin;

public final class Const
{
    private Const()
    {
    }

    public static String AuthenticatorKeyName()
    {
        return "ByName";
    }

    public static String AuthenticatorNameFieldName()
    {
        return "name";
    }

    public static String AuthenticatorName()
    {
        return "administration";
    }
}
