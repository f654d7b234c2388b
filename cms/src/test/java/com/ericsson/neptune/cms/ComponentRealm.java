package com.ericsson.neptune.cms;

import java.security.Principal;

import org.apache.catalina.realm.JDBCRealm;

/**
 * The security domain of the tests' component web app (src/test/webapps/component), standing for the login module that
 * the container sign-in of the security filters expects: a user of Neptune's user store signs in with its password (a
 * Basic caller) or, once the sign-in filters before it have authenticated the user, with none (JBossJAASUIFilter, and
 * JBossJAASWebServiceAuthenticationFilter for a Bearer caller).
 */
@SuppressWarnings("deprecation")
public class ComponentRealm extends JDBCRealm
{
    @Override
    public synchronized Principal authenticate(String username, String credentials)
    {
        return "".equals(credentials) ? getPrincipal(username) : super.authenticate(username, credentials);
    }
}
