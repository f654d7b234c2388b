package com.sysavio.neptune.util;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Looks up beans by the JBoss-style names the code uses, "cms/&lt;Bean&gt;/local". The host binds every bean of cms
 * under such names in its own EJB naming ("openejb:local/..."; the name format is set in cms's WEB-INF/openejb-jar.xml).
 */
public class InjectionUtil {

	private static final Logger logger = Logger.getLogger(InjectionUtil.class);

	private static final String EJB_NAMING = "openejb:local/";

	/**
	 * Returns null when no bean answers the name, so callers may look it up again later.
	 */
	public static <T> T injectInstance(String jndiName, Class<T> clazz) {
		try {
			return clazz.cast(new InitialContext().lookup(EJB_NAMING + jndiName));
		} catch (NamingException e) {
			logger.error("No bean found for " + jndiName, e);
			return null;
		}
	}
}
