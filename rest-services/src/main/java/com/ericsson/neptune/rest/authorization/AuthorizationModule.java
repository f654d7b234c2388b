/*
 * Reads users, their role names and stored password values from the CMS tables through a JNDI
 * datasource that DataSourceProvider resolves again on every call. Each of getRoles, getUsers and
 * getUser opens its own connection. Each turns any failure inside its try into a
 * FailedLoginException that carries the cause, and closes the statement and then the connection in
 * finally. getUsersAndRoleSets builds on getUsers or getUser and then makes one getRoles call per
 * user. validateUserPassword compares the stored value with a SHA-1 hex digest of the given
 * password. No state is kept between calls.
 */
package com.ericsson.neptune.rest.authorization;

import com.sysavio.neptune.realm.persist.User;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.sql.DataSource;

public class AuthorizationModule {
	
    /**
     * DataSourceProvider removes the first six characters, "java:/", and looks up
     * java:comp/env/neptune/datasource, so the name must keep that prefix.
     */
    public static final String DEFAULT_DATASOURCE_JNDI_NAME = "java:/neptune/datasource";

	/**
	 * Returns the roles for the requesting user. Roles are concatenation of MODULENAME_PERMISSIONNAME WHERE MODULENAME and PERMISSIONNAME are defined under CMS_MODULE and CMS_PERMISSION tables, respectively.
	 * 
	 * @param username
	 *            requesting user.
	 * 
	 * @return set of roles for the user.
	 * 
	 * @throws LoginException
	 *             if failed to retrieved roles.
	 */

	public static Set<String> getRoles(final String username) throws LoginException, SQLException {
        Connection conn = null;
        DataSource dataSource = DataSourceProvider.getDataSource(DEFAULT_DATASOURCE_JNDI_NAME);

        PreparedStatement ps = null;
		try {
			conn = dataSource.getConnection();
			// Joins users to roles, roles to permissions and permissions to modules, giving one
			// MODULENAME_PERMISSIONNAME string per row. For example, module UserManagement and
			// permission View give UserManagement_View. The ? binds the exact user name.
			final String query = "SELECT M.MODULENAME || '_' || P.PERMISSIONNAME AS ROLE_NAME FROM CMS_USER U, CMS_USERROLES UR, CMS_ROLEPERMISSIONS RP, CMS_PERMISSION P, CMS_MODULE M WHERE U.USERID = UR.USERID AND UR.ROLEID = RP.ROLEID AND RP.PERMISSIONID = P.PERMISSIONID AND P.MODULEID = M.MODULEID AND U.USERNAME = ?";
			ps = conn.prepareStatement(query);

			ps.setString(1, username);

			final ResultSet rs = ps.executeQuery();
			
			// A set, so a permission reached through several roles appears once. An unknown user
			// gives an empty set, not an error.
			Set<String> roles = new HashSet<String>();

			while (rs.next()) {
				final String role = rs.getString(1);
				roles.add(role);
			}
			
			return roles;

		} catch (final Throwable t) {
			// Any Throwable from connecting, querying or reading becomes a FailedLoginException
			// whose cause is the original, so callers handle a single checked type.
			final String msg = "Failed to get roles for user[" + username + "]: " + t.getLocalizedMessage();
			final LoginException error = new FailedLoginException(msg);
			error.initCause(t);
			throw error;
		} finally {
			// The statement closes before the connection. A failure while closing escapes as
			// SQLException rather than LoginException.
			if (ps != null) {
				ps.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
	}
	
	public static List<User> getUsers() throws LoginException, SQLException {

        Connection conn = null;
		PreparedStatement ps = null;
        DataSource dataSource = DataSourceProvider.getDataSource(DEFAULT_DATASOURCE_JNDI_NAME);
        try {
			conn = dataSource.getConnection();
			final String query = "SELECT * from CMS_USER";
			ps = conn.prepareStatement(query);

			final ResultSet rs = ps.executeQuery();
			
			List<User> users = new ArrayList<User>();

			while (rs.next()) {
				User user = new User();
				users.add(populateUser(rs, user));
			}
			return users;

		} catch (Throwable t) {
			final String msg = "Failed to get roles for users" + t.getLocalizedMessage();
			LoginException error = new FailedLoginException(msg);
			error.initCause(t);
			throw error;
		} finally {
			if (ps != null) {
				ps.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
	}
	
	public static User getUser(String userName) throws LoginException, SQLException {

        Connection conn = null;
		PreparedStatement ps = null;
        DataSource dataSource = DataSourceProvider.getDataSource(DEFAULT_DATASOURCE_JNDI_NAME);
        try {
			conn = dataSource.getConnection();
			final String query = "SELECT * from CMS_USER where username = ?";
			ps = conn.prepareStatement(query);
			ps.setString(1, userName);

			final ResultSet rs = ps.executeQuery();
			
			User user = new User();

			// Each row overwrites the same object, so with several matching rows the last one
			// wins. With no rows, the freshly constructed User comes back unfilled.
			while (rs.next()) {
				user = populateUser(rs, user);
			}
			return user;

		} catch (Throwable t) {
			final String msg = "Failed to get roles for users" + t.getLocalizedMessage();
			LoginException error = new FailedLoginException(msg);
			error.initCause(t);
			throw error;
		} finally {
			if (ps != null) {
				ps.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * Copies the current row's columns by name into the given user and returns it. userid is read
	 * with getLong, which yields 0 for SQL NULL.
	 */
	private static User populateUser(final ResultSet rs, User user) throws SQLException {
		user.setActive(rs.getBoolean("active"));
		user.setHidden(rs.getBoolean("hidden"));
		user.setDepartment(rs.getString("department"));
		user.setUserName(rs.getString("username"));
		user.setPassword(rs.getString("password"));
		user.setFirstName(rs.getString("firstname"));
		user.setLastName(rs.getString("lastname"));
		user.setEmail(rs.getString("email"));
		user.setPhone(rs.getString("phone"));
		user.setExtension(rs.getString("extension"));
		user.setLocation(rs.getString("location"));
		user.setExternalKey(rs.getString("externalkey"));
		user.setEmployeeId(rs.getString("employeeid"));
		user.setSyncDate(rs.getDate("syncdate"));
		user.setPasswordModifiedDate(rs.getDate("passwordmodifieddate"));
		user.setId((rs.getLong("userid")));
		return user;
	}

	public static Map<User, Set<String>> getUsersAndRoleSets(String userName) throws LoginException, SQLException {
		Map<User, Set<String>> usersNRoles = new HashMap<User, Set<String>>();
		
		List<User> dbUsers = null;
		// A null, empty or all-blank name selects every user. Any other name is matched exactly,
		// without trimming.
		if (userName == null || userName.trim().length() == 0) {
			dbUsers = getUsers();
		} else {
			dbUsers = new ArrayList<User>();
			User user = getUser(userName); 
			// Adds the user only when its id is set, which is how a name with no matching row is
			// left out of the map.
			if (user.getId() != null) {
				dbUsers.add(user);
			}
		}
		for (User user : dbUsers) {
			// Each user costs one more getRoles query on its own connection, keyed by the user
			// name read back from the row.
			usersNRoles.put(user, getRoles(user.getUserName()));
		}
		
		return usersNRoles;
	}

	public static void validateUserPassword(String username, String password) throws Exception {
		User user = getUser(username);
		String hashedPassword = toSHA1(password);
		// A mismatch ends in a bare Exception with no message. A normal return means the digests
		// matched.
		if (!user.getPassword().equals(hashedPassword)) {
			throw new Exception();
		}
	}

	private static String toSHA1(String password) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-1"); //$NON-NLS-1$
		// getBytes uses the platform default charset, so a non-ASCII password hashes according to
		// that encoding.
		byte[] result = digest.digest(password.getBytes());
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < result.length; i++) {
			// Adding 0x100 to the unsigned byte forces three hex digits, and substring(1) drops
			// the leading 1, leaving two lowercase digits per byte. For example, 0x0a gives 266,
			// "10a", then "0a", and -1 gives 511, "1ff", then "ff". The 20-byte digest becomes 40
			// characters.
			sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
		}
		return sb.toString();
	}
}
