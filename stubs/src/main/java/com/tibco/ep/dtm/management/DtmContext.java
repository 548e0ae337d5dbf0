// Stand-in for the ep.dtm management context: the installation home the node tools work from.
package com.tibco.ep.dtm.management;

import java.nio.file.Path;

public class DtmContext
{
    private final Path m_home;

    public DtmContext(Path home)
    {
        m_home = home;
    }

    public Path getHome()
    {
        return m_home;
    }
}
