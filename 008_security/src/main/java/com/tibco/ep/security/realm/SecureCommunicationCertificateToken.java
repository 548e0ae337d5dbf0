package com.tibco.ep.security.realm;

import com.tibco.ep.security.SecurityMessageBundle;
import com.tibco.ep.security.SecurityRuntimeException;
import com.tibco.ep.security.comm.SecureCommunicationServerConfig;

import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Map;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

import org.apache.shiro.authc.UsernamePasswordToken;

/**
 * Preauthenticated token of a client that authenticated with its certificate over secure
 * communication. The user name is taken from the certificate's subject: the first element of the
 * search path that the subject holds ({@link SecureCommunicationServerConfig#DN_KEYWORD} stands for
 * the whole subject name, any other element for the value of that attribute, e.g. CN), replaced by
 * its user name when the mapping has one.
 */
public class SecureCommunicationCertificateToken extends UsernamePasswordToken implements PreauthenticatedToken
{
    private static final long serialVersionUID = 1L;

    private final X509Certificate certificate;

    public SecureCommunicationCertificateToken(X509Certificate certificate, String host, String[] objectIdentifierSearchPath,
        Map<String, String> subjectNameElementToUserNameMapping, boolean rememberMe) throws SecurityRuntimeException
    {
        super(userName(certificate, objectIdentifierSearchPath, subjectNameElementToUserNameMapping), (char[]) null, rememberMe, host);
        this.certificate = certificate;
    }

    @Override
    public Object getCredentials()
    {
        return certificate;
    }

    private static String userName(X509Certificate certificate, String[] searchPath, Map<String, String> mapping)
        throws SecurityRuntimeException
    {
        String subject = certificate.getSubjectX500Principal().getName(X500Principal.RFC2253);
        if (searchPath != null)
        {
            for (String element : searchPath)
            {
                String value = element.equalsIgnoreCase(SecureCommunicationServerConfig.DN_KEYWORD) ? subject : attribute(subject, element);
                if (value != null)
                {
                    return (mapping != null && mapping.containsKey(value)) ? mapping.get(value) : value;
                }
            }
        }
        throw new SecurityRuntimeException(MessageFormat.format(SecurityMessageBundle.SECURE_COMM_CERT_TOKEN_NO_OID_MATCH,
            subject, (searchPath == null) ? "" : Arrays.toString(searchPath)));
    }

    private static String attribute(String subject, String type) throws SecurityRuntimeException
    {
        try
        {
            for (Rdn rdn : new LdapName(subject).getRdns())
            {
                if (rdn.getType().equalsIgnoreCase(type))
                {
                    return rdn.getValue().toString();
                }
            }
        }
        catch (InvalidNameException e)
        {
            throw new SecurityRuntimeException(e);
        }
        return null;
    }
}
