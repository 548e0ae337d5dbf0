/*
 * Extends Shiro's HTTP Basic filter so an unauthenticated request can log in with a TLS client
 * certificate instead of a user name and password. Shiro calls onAccessDenied for such a request;
 * when getClientAuthCertIfAllowed finds a certificate, it runs executeLogin. executeLogin gets its
 * token from createToken, which repeats the same check and builds a
 * SecureCommunicationCertificateToken. Without a certificate, or when the feature or secure
 * communication configuration is absent, the inherited Basic path is taken, and sendChallenge
 * reshapes its challenge for Atmosphere close requests and XMLHttpRequest calls. The two final
 * fields set in the constructor are the only state.
 */
package com.tibco.ep.security.realm;

import com.tibco.ep.dtm.logging.LoggingHelpers;
import com.tibco.ep.security.SecurityMessageBundle;
import com.tibco.ep.security.SecurityRuntimeException;
import com.tibco.ep.security.comm.SecureCommunicationServerConfig;

import java.security.cert.X509Certificate;
import java.text.MessageFormat;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.web.filter.authc.BasicHttpAuthenticationFilter;
import org.apache.shiro.web.util.WebUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This authentication filter allows multiple authentication schemes (BASIC and
 * HTTPS client authentication if secure communications is enabled and client
 * authentication is turned on).
 * 
 */
public class BasicAndClientAuthenticationFilter extends BasicHttpAuthenticationFilter {
    private static final Logger DEBUG_LOGGER = LoggerFactory.getLogger(BasicAndClientAuthenticationFilter.class);
    
    /**
     * Standard servlet request attribute in which the container places the client's certificate
     * chain, as an X509Certificate array, when the TLS connection presented one.
     */
    private static final String CERT_REQUEST_ATTRIBUTE = "javax.servlet.request.X509Certificate";
    /**
     * Despite the name, sendChallenge reads this value as a request parameter, not as a header.
     */
    private static final String X_ATMOSPHERE_TRANSPORT_HEADER = "X-Atmosphere-Transport";
    private static final String X_ATMOSPHERE_TRANSPORT_CLOSE_HEADER_VALUE = "close";
    private static final String X_REQUESTED_WITH_HEADER = "X-Requested-With";
    private static final String X_REQUESTED_WITH_XML_HTTP_REQUEST_HEADER_VALUE = "XMLHttpRequest";
    
    /**
     * Null when secure communication is off. Every use sits behind getClientAuthCertIfAllowed,
     * which then returns null, so createToken never dereferences a null config.
     */
    private final SecureCommunicationServerConfig secureCommunicationConfig;
    private final boolean allowSecureCommunicationClientAuthentication;
    
    /**
     * Initializes the filter to enable secure communication client
     * authentication if desired.
     * 
     * @param secureCommunicationConfig the active secure communication profile
     * handler, or null if secure communication is not enabled.
     * @param allowSecureCommunicationClientAuthentication true if the
     * configuration allows for client connections to offer client
     * certificate-based authentication when using the secure communication
     * profile.
     */
    public BasicAndClientAuthenticationFilter (SecureCommunicationServerConfig secureCommunicationConfig, boolean allowSecureCommunicationClientAuthentication) {
        this.secureCommunicationConfig = secureCommunicationConfig;
        this.allowSecureCommunicationClientAuthentication = allowSecureCommunicationClientAuthentication;
    }
    
    /**
     * Always BASIC, so any value set through the inherited setter is ignored when the challenge is
     * built.
     */
    @Override
    public String getAuthcScheme() {
        return "BASIC";
    }
    
    @Override
    protected boolean onAccessDenied(final ServletRequest request, final ServletResponse response) throws Exception {
        assert request != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "request");
        assert response != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "response");
        // Non-null only when the flag and the config both allow it and the container supplied a
        // chain.
        final X509Certificate cert = getClientAuthCertIfAllowed(request);
        if(cert != null) {
            DEBUG_LOGGER.debug("no Shiro session cookie, authentication via client certificate is allowed and client authentication certificate is present, beginning certificate-based authentication");
            // executeLogin calls createToken, which finds the same certificate again. If the
            // certificate token cannot be built there, the token from the Basic Authorization
            // header is tried instead.
            final boolean loggedIn = executeLogin(request, response);
            if(loggedIn) {
                return true;
            } else {
                // Authentication via certificate failed, send HTTP unauthorized
                // response without falling back to basic authentication.
                DEBUG_LOGGER.debug("certificate-based authentication failed, sending HTTP unauthorized response");
                // Sets only the status and adds no authenticate header, so a failed certificate
                // login never becomes a Basic prompt. Returning false stops the filter chain.
                final HttpServletResponse httpResponse = WebUtils.toHttp(response);
                httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                return false;
            }
        } else {
            DEBUG_LOGGER.debug("no Shiro session cookie, authentication via client certificate is not allowed or is but client authentication certificate is not present, beginning basic authentication");
            // The inherited Basic handling reads the Authorization header and calls sendChallenge
            // below when it is missing or the login fails.
            return super.onAccessDenied(request, response);
        }
    }
    
    @Override
    protected boolean sendChallenge(ServletRequest request, ServletResponse response) {
        assert request != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "request");
        assert response != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "response");
        /*
         * The authenticate response header is left out if either of the
         * following is true:
         *  - the X-Atmosphere-Transport parameter value is "close", in which
         *    case neither the header nor the unauthorized status is set.
         *    
         *  - the X-Requested-With header value is "XMLHttpRequest", in which
         *    case only the unauthorized status is set.
         */
        if(request instanceof HttpServletRequest) {
            final HttpServletRequest httpReq = (HttpServletRequest)request;
            final String xRequestedWithHeaderValue = httpReq.getHeader(X_REQUESTED_WITH_HEADER);
            final String xAtmosphereHeaderValue = httpReq.getParameter(X_ATMOSPHERE_TRANSPORT_HEADER);
            // Checked first, so a close request gets neither header nor status even if it is also
            // an XMLHttpRequest. Calling equalsIgnoreCase on the constant treats a missing
            // parameter as a mismatch.
            if(X_ATMOSPHERE_TRANSPORT_CLOSE_HEADER_VALUE.equalsIgnoreCase(xAtmosphereHeaderValue)) {
                DEBUG_LOGGER.debug("{} value is \"{}\", not setting response authenticate header or unauthorized response code", X_ATMOSPHERE_TRANSPORT_HEADER, xAtmosphereHeaderValue);
                return false;
            } else if(!X_REQUESTED_WITH_XML_HTTP_REQUEST_HEADER_VALUE.equalsIgnoreCase(xRequestedWithHeaderValue)) {
                DEBUG_LOGGER.debug("{} value is \"{}\", sending challenge with authenticate header and unauthorized response code", X_REQUESTED_WITH_HEADER, (xRequestedWithHeaderValue == null) ? "[none]" : xRequestedWithHeaderValue);
                // Ordinary requests, including those with no X-Requested-With header, get the full
                // inherited challenge: header and 401.
                return super.sendChallenge(request, response);
            } else {
                // An XMLHttpRequest falls through to the status-only step below.
                DEBUG_LOGGER.debug("{} value is \"{}\", not setting response authenticate header but setting unauthorized response code", X_REQUESTED_WITH_HEADER, xRequestedWithHeaderValue);
            }
        }
        // Also reached for non-HTTP requests; the status is set only when the response is HTTP.
        if(response instanceof HttpServletResponse) {
            ((HttpServletResponse)response).setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        }
        return false;
    }
    
    @Override
    protected AuthenticationToken createToken(ServletRequest request, ServletResponse response) {
        assert request != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "request");
        assert response != null : MessageFormat.format(SecurityMessageBundle.SECURITY_NULL_VALUE, "response");
        final X509Certificate cert = getClientAuthCertIfAllowed(request);
        if(cert != null) {
            DEBUG_LOGGER.debug("client authentication allowed, secure communication profile present, client certificate present, creating client authentication-based token for incoming HTTP request.");
            try {
                // The certificate token takes its user-name lookup path and subject-name mapping
                // from the secure communication config, plus the remote host and the remember-me
                // flag.
                return new SecureCommunicationCertificateToken(
                        cert,
                        request.getRemoteHost(),
                        secureCommunicationConfig.getUserNameObjectIdentifierSearchPath(),
                        secureCommunicationConfig.getSubjectNameElementToUserNameMapping(),
                        isRememberMe(request));
            } catch(SecurityRuntimeException e) {
                // A certificate that cannot be turned into a token is only logged at debug level,
                // and the request falls back to a token from the Basic header.
                LoggingHelpers.debug(DEBUG_LOGGER, e);
            }
        }
        return super.createToken(request, response);
    }
    
    private X509Certificate getClientAuthCertIfAllowed(final ServletRequest request) {
        if (allowSecureCommunicationClientAuthentication && (secureCommunicationConfig != null)) {
            final X509Certificate[] certs = (X509Certificate[]) request.getAttribute(CERT_REQUEST_ATTRIBUTE);
            if ((certs != null) && (certs.length > 0)) {
                // The container puts the client's own certificate first in the chain, so only
                // element 0 is used. An empty array counts as no certificate.
                return certs[0];
            }
        }
        return null;
    }
}
