/*
 * Logs the SSO user of an HTTP session into JBoss container security once per session and undoes
 * that on logout. On a normal request, a session with no stored WebAuthentication has its
 * principal's user name logged in with an empty password. The WebAuthentication object and the
 * user name are then kept in the session, so later requests skip the login. When isLogoutRequested
 * reports a logout, the stored login is removed and logged out, and the rest of the chain is not
 * called.
 */
package com.ericsson.neptune.security.filter;

import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.SessionAttributes;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jboss.web.tomcat.security.login.WebAuthentication;

public class JBossJAASUIFilter extends BaseSecurityFilter {

	@Override
	public void loadConfiguration(FilterConfig config) throws ServletException {
		logger.info("init started...");
	}

	@Override
	public void applyFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
	        throws IOException, ServletException {
		logger.debug("JBossJAASUIFilter interrupting the request");

		HttpSession session = request.getSession(false);

		if (isLogoutRequested(request, response)) {
			logoutJAASUser(session);
			return;
		} else {
			// Requests with no session pass straight through without a login, and a session that
			// already holds a WebAuthentication skips it as well.
			if (session != null && session.getAttribute(SessionAttributes.WEB_AUTHENTICATION) == null) {
				NeptunePrincipal principal = (NeptunePrincipal) session.getAttribute("neptune_sso_oauth2_principal");
				if (principal == null) {
					logger.debug("Could not get Neptune Principal from Session");
					// A session without the principal attribute is refused here rather than
					// continuing without a container login.
					throw new ServletException("Could not get Neptune Principal from Session");
				} else {
					String password = ""; // no password is needed.
					logger.debug("Calling Neptune Login module");
					mapSSOUserToJAASUser(session, principal.getUserName(), password);
				}
			}
		}
		logger.debug("Continuing with rest of the filters in the filter chain");
		filterChain.doFilter(request, response);
	}

	private void mapSSOUserToJAASUser(HttpSession session, String userName, String password) {

		logger.debug("Calling web authentication login");
		WebAuthentication webAuthentication = new WebAuthentication();
		// On failure nothing is stored, so the next request in the same session tries again, and
		// this request still continues down the chain.
		if (!webAuthentication.login(userName, password)) {
			logger.error("WebAuthentication login failed!");
			return;
		}

		session.setAttribute(SessionAttributes.WEB_AUTHENTICATION, webAuthentication);
		session.setAttribute(SessionAttributes.USERNAME, userName);

	}

	private void logoutJAASUser(HttpSession session) {
		if (session == null) {
			return;
		}
		WebAuthentication webAuthentication = (WebAuthentication) session.getAttribute(SessionAttributes.WEB_AUTHENTICATION);
		// The attributes are removed before logout is called, so the session no longer reports a
		// login even if logout throws.
		session.removeAttribute(SessionAttributes.WEB_AUTHENTICATION);
		session.removeAttribute(SessionAttributes.USERNAME);
		if (webAuthentication != null) {
			webAuthentication.logout();
		}

	}

}
