/*
 * Stand-in for JBoss AS 5's org.jboss.web.tomcat.security.login.WebAuthentication (jboss-as-tomcat), which works
 * only inside JBoss Web. Under TomEE it signs the caller of the request being served in to the web app's realm: the
 * host keeps that request in OpenEJBSecurityListener.requests, and HttpServletRequest.login checks the user name and
 * password against the realm of the web app (for cms the user store, see cms's META-INF/context.xml).
 */
package org.jboss.web.tomcat.security.login;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.tomee.catalina.OpenEJBSecurityListener;

public class WebAuthentication
{
    public boolean login(String username, Object credential)
    {
        HttpServletRequest request = OpenEJBSecurityListener.requests.get();
        if (request == null)
        {
            return false;
        }
        try
        {
            if (request.getUserPrincipal() != null)
            {
                // as JBoss, signs in again over a caller that the session remembers
                request.logout();
            }
            request.login(username, credential == null ? null : credential.toString());
            return true;
        }
        catch (ServletException e)
        {
            return false;
        }
    }

    public void logout()
    {
        HttpServletRequest request = OpenEJBSecurityListener.requests.get();
        if (request != null)
        {
            try
            {
                request.logout();
            }
            catch (ServletException e)
            {
                // signed out already
            }
        }
    }
}
