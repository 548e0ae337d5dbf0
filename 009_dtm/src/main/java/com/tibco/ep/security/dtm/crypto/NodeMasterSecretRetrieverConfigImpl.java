/*
 * Resolves the master secret file once, at construction, as the node install directory system
 * property joined with a fixed file name, and returns that same path on every call.
 */
package com.tibco.ep.security.dtm.crypto;

import com.tibco.ep.security.crypto.FileMasterSecretRetrieverConfig;
import com.tibco.ep.security.dtm.DTMMessageBundle;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;

/*
 Configuration settings for the node master secret retriever
 */
public class NodeMasterSecretRetrieverConfigImpl implements FileMasterSecretRetrieverConfig
{
    private final Path secretFile;

    static String MASTER_SECRET_FILE = "ms.bin";

    public NodeMasterSecretRetrieverConfigImpl()
    {
        final String nodeInstallDir = System.getProperty("com.tibco.ep.dtm.nodeInstallDirectory");
        assert nodeInstallDir != null : MessageFormat.format(
                DTMMessageBundle.DEFAULT_MS_RET_NO_INSTALL_DIR,
                "com.tibco.ep.dtm.nodeInstallDirectory");

        // For an install directory D the result is D/ms.bin; later changes to the property have no
        // effect.
        this.secretFile = Paths.get(nodeInstallDir, MASTER_SECRET_FILE);
    }

    @Override
    public Path getMasterSecretFile()
    {
        return this.secretFile;
    }
}
