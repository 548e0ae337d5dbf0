// Stand-in for the engine's own administration authenticator, which the engine start (Node.main) creates when
// no security layer gives the node one: it accepts the user and password of the settings that the requests run
// as, com.lanbeto.platform.admin.user (default the user's name) and com.lanbeto.platform.admin.password
// (default empty), and lets that user run every command.
package com.lanbeto.platform.engine;

import com.lanbeto.platform.annotation.Managed;
import com.lanbeto.platform.switchadmin.Authenticator;
import com.lanbeto.platform.switchadmin.Const;

@Managed
public final class NodeAuthenticator extends Authenticator
{
    private final String m_user = System.getProperty("com.lanbeto.platform.admin.user", System.getProperty("user.name"));
    private final String m_password = System.getProperty("com.lanbeto.platform.admin.password", "");

    public NodeAuthenticator()
    {
        super(Const.AuthenticatorName());
    }

    @Override
    public boolean authenticate(String userName, String password, String sourceAddr)
    {
        return m_user.equals(userName) && m_password.equals(password);
    }

    @Override
    public boolean isPermittedToExecute(String userName, String targetName, String commandName)
    {
        return m_user.equals(userName);
    }
}
