package com.ericsson.neptune.rest.authorization;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.sql.DataSource;

/**
 * Finds a datasource by the JBoss name the code uses, "java:/&lt;name&gt;": the host declares it as the resource
 * &lt;name&gt; of cms (WEB-INF/resources.xml), bound to cms under java:comp/env/&lt;name&gt; (WEB-INF/web.xml).
 */
public class DataSourceProvider {

	public static DataSource getDataSource(String jndiName) throws LoginException {
		try {
			return (DataSource) new InitialContext().lookup("java:comp/env/" + jndiName.substring("java:/".length()));
		} catch (NamingException e) {
			LoginException error = new FailedLoginException("No datasource " + jndiName + ": " + e.getLocalizedMessage());
			error.initCause(e);
			throw error;
		}
	}
}
