package com.tibco.ep.security.comm;

import java.util.Arrays;

/**
 * Implementation of the SecureCommunicationConfig interface. This 
 * is setup so that the config can be changed, i.e. individual
 * attributes of the config get replaced as well as the whole config.
 */
class SecureCommunicationConfigImpl implements SecureCommunicationConfig
{
    // ************************************************************************
    // Matter related to the system's own certificate
    // ************************************************************************

    /** The configuration's name. */
    private String name;

    /** The keystore containing the system's keys and certificate. */
    private String keyStore;

    /** The keystore password. */
    private String keyStorePassword;

    /** The store type. */
    private String keyStoreType = SecureCommunicationConfig.DEFAULT_STORE_TYPE;

    /** The private key password for the specified keystore (which may be the same as the keystore password). */
    private String keyPassword;

    // ************************************************************************
    // Matter related to trusted certificates
    // ************************************************************************

    /** A truststore containing trusted certificates. */
    private String trustStore;

    /** The trust store password. */
    private String trustStorePassword;

    /** The store type. */
    private String trustStoreType = SecureCommunicationConfig.DEFAULT_STORE_TYPE;

    // ************************************************************************
    // Generic security matter
    // ************************************************************************

    /** Whether client authentication is required. */
    private boolean requireClientAuthentication;

    /** The include cipher suites. */
    private String[] includedCipherSuites;

    /** The included protocols. */
    private String[] includedProtocols;

    /** The excluded cipher suites. */
    private String[] excludedCipherSuitePatterns;

    /** The excluded protocols (patterns). */
    private String[] excludedProtocolPatterns;

    /**
     * Constructor.
     */
    protected SecureCommunicationConfigImpl()
    {
    }

    /**
     * Sets the values in this object to the state in the specified object. All
     * values are replaced.
     * @param config the config to be copied into this object.
     */
    public void copyOf(SecureCommunicationConfig config)
    {
        // The whole copy runs under one lock, and the setters re-enter the same monitor. A reader
        // that locks this object sees either all the old values or all the new ones, never a mix.
        synchronized (this)
        {
            setName(config.getName());
            setKeyStore(config.getKeyStore());
            // Every value is replaced, nulls included. A null store type from the source
            // overwrites the JKS default and is not reset to it.
            setKeyStoreType(config.getKeyStoreType());
            setKeyStorePassword(config.getKeyStorePassword());
            setKeyPassword(config.getKeyPassword());

            setTrustStore(config.getTrustStore());
            setTrustStorePassword(config.getTrustStorePassword());
            setTrustStoreType(config.getTrustStoreType());

            setRequireClientAuthentication(config.isRequireClientAuthentication());

            // The array setters copy their arguments, so the source's arrays are not shared with
            // this object.
            setIncludedCipherSuites(config.getIncludedCipherSuites());
            setExcludedCipherSuitePatterns(config.getExcludedCipherSuitePatterns());
            setIncludedProtocols(config.getIncludedProtocols());
            setExcludedProtocolPatterns(config.getExcludedProtocolPatterns());
        }
    }

    /**
     * Sets the secure communication configuration's name.
     * @param name The name of this secure communication configuration.
     */
    public void setName(String name)
    {
        synchronized (this)
        {
            this.name = name;
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getName()
    {
        // The getters lock the same monitor as the setters and copyOf. That makes values written
        // by another thread visible, and a read never lands in the middle of copyOf.
        synchronized (this)
        {
            return name;
        }
    }

    /** Set the trust store. */
    public void setTrustStore(String trustStore)
    {
        synchronized (this)
        {
            this.trustStore = trustStore;
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getTrustStore()
    {
        synchronized (this)
        {
            return this.trustStore;
        }
    }

    /** Set the trust store password. */
    public void setTrustStorePassword(String trustStorePassword)
    {
        synchronized (this)
        {
            this.trustStorePassword = trustStorePassword;
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getTrustStorePassword()
    {
        synchronized (this)
        {
            return this.trustStorePassword;
        }
    }

    /** Set the trust store type. */
    public void setTrustStoreType(String trustStoreType)
    {
        // Null is accepted and stored as is. There is no fallback to the JKS default once this
        // setter has been called.
        synchronized (this)
        {
            this.trustStoreType = trustStoreType;
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getTrustStoreType()
    {
        synchronized (this)
        {
            return this.trustStoreType;
        }
    }

    /** Set the key store. */
    public void setKeyStore(String keyStore)
    {
        synchronized (this)
        {
            this.keyStore = keyStore;
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getKeyStore()
    {
        synchronized (this)
        {
            return this.keyStore;
        }
    }

    /** Set the key store password. */
    public void setKeyStorePassword(String keyStorePassword)
    {
        synchronized (this)
        {
            this.keyStorePassword = keyStorePassword;
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getKeyStorePassword()
    {
        synchronized (this)
        {
            return this.keyStorePassword;
        }
    }

    /** Set the key store type. */
    public void setKeyStoreType(String keyStoreType)
    {
        // Null is accepted and stored as is. There is no fallback to the JKS default once this
        // setter has been called.
        synchronized (this)
        {
            this.keyStoreType = keyStoreType;
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getKeyStoreType()
    {
        synchronized (this)
        {
            return this.keyStoreType;
        }
    }

    /** Set the key password. */
    public void setKeyPassword(String keyPassword)
    {
        synchronized (this)
        {
            this.keyPassword = keyPassword;
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getKeyPassword()
    {
        synchronized (this)
        {
            return this.keyPassword;
        }
    }

    /** Set whether client authentication is needed or not. */
    public void setRequireClientAuthentication(boolean requireClientAuthentication)
    {
        synchronized (this)
        {
            this.requireClientAuthentication = requireClientAuthentication;
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean isRequireClientAuthentication()
    {
        synchronized (this)
        {
            return this.requireClientAuthentication;
        }
    }

    /** Set the included cipher suites. */
    public void setIncludedCipherSuites(String[] includedCipherSuites)
    {
        synchronized (this)
        {
            // Null stays null, meaning none set. An empty array is kept as an empty array, which
            // is distinct from null.
            if (includedCipherSuites == null)
            {
                this.includedCipherSuites = null;
            }
            else
            {
                // The copy has the same length, so later writes into the caller's array do not
                // reach this config. The copy is shallow, but the elements are immutable Strings.
                this.includedCipherSuites = Arrays.copyOf(includedCipherSuites, includedCipherSuites.length);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public String[] getIncludedCipherSuites()
    {
        synchronized (this)
        {
            return this.includedCipherSuites;
        }
    }

    /** Set the excluded cipher suite patterns. */
    public void setExcludedCipherSuitePatterns(String[] excludedCipherSuitePatterns)
    {
        synchronized (this)
        {
            if (excludedCipherSuitePatterns == null)
            {
                this.excludedCipherSuitePatterns = null;
            }
            else
            {
                this.excludedCipherSuitePatterns = Arrays.copyOf(excludedCipherSuitePatterns,
                        excludedCipherSuitePatterns.length);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public String[] getExcludedCipherSuitePatterns()
    {
        synchronized (this)
        {
            return this.excludedCipherSuitePatterns;
        }
    }

    /** Set the included protocols. */
    public void setIncludedProtocols(String[] includedProtocols)
    {
        synchronized (this)
        {
            if (includedProtocols == null)
            {
                this.includedProtocols = null;
            }
            else
            {
                this.includedProtocols = Arrays.copyOf(includedProtocols, includedProtocols.length);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public String[] getIncludedProtocols()
    {
        synchronized (this)
        {
            return this.includedProtocols;
        }
    }

    /** Set the excluded protocols. */
    @Deprecated
    public void setExcludedProtocolPatterns(String[] excludedProtocolPatterns)
    {
        // Even though this is deprecated, copyOf still carries the value, so registry copies keep
        // it.
        synchronized (this)
        {
            if (excludedProtocolPatterns == null)
            {
                this.excludedProtocolPatterns = null;
            }
            else
            {
                this.excludedProtocolPatterns = Arrays.copyOf(excludedProtocolPatterns, excludedProtocolPatterns.length);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    @Deprecated
    public String[] getExcludedProtocolPatterns()
    {
        synchronized (this)
        {
            return this.excludedProtocolPatterns;
        }
    }
}
