package com.ericsson.neptune.rest.authorization;

import com.sysavio.neptune.realm.persist.User;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class AuthorizationModule {

	public static final String DEFAULT_DATASOURCE_JNDI_NAME = "java:/neptune/datasource";
	public static final String USER_SERVICES = "services";
	private static Map<String, Set<String>> cachedUserRoles = new ConcurrentHashMap<>();
	private static AtomicLong cacheLastUpdateTimeForServicesUser = new AtomicLong(0);
	private static int cacheReloadFrequency = 300; // seconds
	private static ReentrantLock lock = new ReentrantLock();
	private static Logger logger = Logger.getLogger(AuthorizationModule.class);

	/**
	 * Given a user role certain permission names are returned.
	 * 
	 * @param roleName name of the role.
	 * @return list of permissions.
	 * @throws LoginException
	 * @throws SQLException
	 */
	public static Set<String> getPermissions(String roleName)
			throws LoginException, SQLException {
		final String permissionsQuery = "SELECT M.MODULENAME || '_' || P.PERMISSIONNAME AS ROLE_NAME "
				+ "FROM CMS_ROLE R,"
				+ "CMS_ROLEPERMISSIONS RP, "
				+ "CMS_PERMISSION P, "
				+ "CMS_MODULE M "
				+ "WHERE R.ROLEID=RP.ROLEID "
				+ "AND RP.PERMISSIONID = P.PERMISSIONID "
				+ "AND P.MODULEID = M.MODULEID "
				+ "AND R.ROLE_NAME = ?";
		DataSource ds = DataSourceProvider.getDataSource(DEFAULT_DATASOURCE_JNDI_NAME);
		try (Connection con = ds.getConnection();
				PreparedStatement ps = con.prepareStatement(permissionsQuery);) {
			ps.setString(1, roleName);
			try (ResultSet rs = ps.executeQuery();) {
				Set<String> permissions = new HashSet<>();
				String permission = null;
				while (rs.next()) {
					permission = rs.getString(1);
					permissions.add(permission);
				}
				return permissions;
			}
		} catch (Exception e) {
			String msg = "Failed to get permissions for role[" + roleName + "]: "
					+ e.getLocalizedMessage();
			LoginException le = new FailedLoginException(msg);
			le.initCause(e);
			throw le;
		}
	}

	/**
	 * Given a user name certain role names are returned. This is an expensive check since each call invokes a
	 * database query. In case the user name is services, the caching instead of DB query kicks in.
	 * 
	 * @param userName the user name
	 * @return list of roles which the user belongs to.
	 * @throws LoginException
	 * @throws SQLException
	 */
	public static Set<String> getRoles(String userName)
			throws LoginException, SQLException {

		Set<String> roles = new HashSet<>();
		/*
		 * In case the user name is services, the caching comes into play instead of db
		 */
		if (USER_SERVICES.equals(userName) == false) {
			roles = getRolesFromDB(userName);

		} else if (isCacheExpired() == false
				&& cachedUserRoles.containsKey(userName)) {
			roles = cachedUserRoles.get(userName);
		} else {
			lock.lock();
			try {
				if (isCacheExpired() == true) {
					roles = getRolesFromDB(userName);
					cachedUserRoles.put(userName, roles);
					cacheLastUpdateTimeForServicesUser.set(System
							.currentTimeMillis());
					logger.debug("getting roles for services user from DB");
				} else {
					// Another thread refreshed the cache while this one waited for the lock
					Set<String> cachedRoles = cachedUserRoles.get(userName);
					if (cachedRoles != null) {
						roles = cachedRoles;
					}
				}
			} finally {
				// Now it is safe to release the lock;
				lock.unlock();
			}
		}
		return roles;
	}

	/**
	 * Queries the database to return roles for the userName
	 * 
	 * @param userName user name
	 * @return set of role names
	 * @throws LoginException
	 * @throws SQLException
	 */
	static Set<String> getRolesFromDB(String userName) throws LoginException,
			SQLException {
		DataSource ds = DataSourceProvider.getDataSource(DEFAULT_DATASOURCE_JNDI_NAME);
		final String rolesQuery = "SELECT M.MODULENAME || '_' || P.PERMISSIONNAME AS ROLE_NAME "
				+ "FROM CMS_USER U, CMS_USERROLES UR, CMS_ROLEPERMISSIONS RP, CMS_PERMISSION P, CMS_MODULE M "
				+ "WHERE U.USERID = UR.USERID "
				+ "AND UR.ROLEID = RP.ROLEID "
				+ "AND RP.PERMISSIONID = P.PERMISSIONID "
				+ "AND P.MODULEID = M.MODULEID "
				+ "AND U.USERNAME = ?";

		try (Connection con = ds.getConnection();
				PreparedStatement ps = con.prepareStatement(rolesQuery);) {

			ps.setString(1, userName);
			try (ResultSet rs = ps.executeQuery();) {
				Set<String> roles = new HashSet<>();
				String roleName = null;
				while (rs.next()) {
					roleName = rs.getString(1);
					roles.add(roleName);
				}
				return roles;
			}
		} catch (Exception e) {
			String msg = "Failed to get roles for user[" + userName + "]: "
					+ e.getLocalizedMessage();
			LoginException le = new FailedLoginException(msg);
			le.initCause(e);
			throw le;
		}
	}

	/**
	 * Decides based on calculation whether the cached content has expired
	 * 
	 * @return true if the cache is older than the reload frequency
	 */
	private static boolean isCacheExpired() {
		return (System.currentTimeMillis() - cacheLastUpdateTimeForServicesUser
				.get()) / 1000 > cacheReloadFrequency;
	}

	/**
	 * Given user it returns the role ids associated with the user.
	 * 
	 * @param userName username
	 * @return set of role ids
	 * @throws LoginException
	 * @throws SQLException
	 */
	static Set<Long> getRoleIds(String userName) throws LoginException,
			SQLException {
		DataSource ds = DataSourceProvider.getDataSource(DEFAULT_DATASOURCE_JNDI_NAME);

		final String roleIDsQuery = "SELECT UR.ROLEID AS ROLE_ID "
				+ "FROM CMS_USER U, CMS_USERROLES UR "
				+ "WHERE U.USERID = UR.USERID "
				+ "AND U.USERNAME = ?";

		try (Connection con = ds.getConnection();
				PreparedStatement ps = con.prepareStatement(roleIDsQuery);) {

			ps.setString(1, userName);
			try (ResultSet rs = ps.executeQuery();) {
				Set<Long> roleIds = new HashSet<>();
				Long roleId = null;
				while (rs.next()) {
					roleId = rs.getLong(1);
					roleIds.add(roleId);
				}
				return roleIds;
			}
		} catch (Exception e) {
			String msg = "Failed to get roles for user[" + userName + "]: "
					+ e.getLocalizedMessage();
			LoginException le = new FailedLoginException(msg);
			le.initCause(e);
			throw le;
		}
	}

	/**
	 * Returns all the users in the system.
	 * 
	 * @return list of users
	 * @throws LoginException
	 * @throws SQLException
	 */
	public static List<User> getUsers() throws LoginException, SQLException {
		DataSource ds = DataSourceProvider.getDataSource(DEFAULT_DATASOURCE_JNDI_NAME);

		final String rolesQuery = "SELECT * from CMS_USER";

		try (Connection con = ds.getConnection();
				PreparedStatement ps = con.prepareStatement(rolesQuery);) {
			try (ResultSet rs = ps.executeQuery();) {
				List<User> users = new ArrayList<>();
				User user = null;
				while (rs.next()) {
					user = new User();
					user = populateUser(rs, user);
					users.add(user);
				}
				return users;
			}
		} catch (Exception e) {
			String msg = "Failed to get roles for users"
					+ e.getLocalizedMessage();
			LoginException le = new FailedLoginException(msg);
			le.initCause(e);
			throw le;
		}
	}

	/**
	 * Given the user name returns the user information.
	 * 
	 * @param userName
	 * @return user information related to the argument
	 * @throws LoginException
	 */
	public static User getUser(String userName) throws LoginException {
		DataSource ds = DataSourceProvider.getDataSource(DEFAULT_DATASOURCE_JNDI_NAME);

		final String rolesQuery = "SELECT * from CMS_USER where username = ?";

		try (Connection con = ds.getConnection();
				PreparedStatement ps = con.prepareStatement(rolesQuery);) {
			ps.setString(1, userName);
			try (ResultSet rs = ps.executeQuery();) {
				User user = new User();
				while (rs.next()) {
					user = populateUser(rs, user);
				}
				return user;
			}
		} catch (Exception e) {
			String msg = "Failed to get roles for users"
					+ e.getLocalizedMessage();
			LoginException le = new FailedLoginException(msg);
			le.initCause(e);
			throw le;
		}
	}

	private static User populateUser(ResultSet rs, User user) throws SQLException {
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
		user.setLocation((rs.getString("location")));
		user.setExternalKey(rs.getString("externalkey"));
		user.setEmployeeId(rs.getString("employeeid"));
		Timestamp dateCreatedTimeStamp = rs.getTimestamp("datecreated");
		user.setDateCreated(dateCreatedTimeStamp != null ? new Date(
				dateCreatedTimeStamp.getTime()) : null);
		Timestamp dateLastUsedTimeStamp = rs.getTimestamp("datelastused");
		user.setDateLastUsed(dateLastUsedTimeStamp != null ? new Date(
				dateLastUsedTimeStamp.getTime()) : null);
		user.setSyncDate(rs.getDate("syncdate"));
		user.setPasswordModifiedDate(rs.getDate("passwordmodifieddate"));
		user.setId(rs.getLong("userid"));
		return user;

	}

	/**
	 * Given the user name returns the users information and their roles.
	 * 
	 * @param userName userName parameter
	 * @return user information and roles
	 * @throws SQLException
	 * @throws LoginException
	 */
	public static Map<User, Set<String>> getUsersAndRoleSets(String userName) 
			throws LoginException, SQLException {
		Map<User, Set<String>> usersNRoles = new HashMap<>();
		List<User> dbUsers = null;
		if (userName == null || userName.trim().length() == 0) {
			dbUsers = getUsers();
		} else {
			dbUsers = new ArrayList<>();
			User singleUser = getUser(userName);
			if (singleUser.getId() != null) {
				dbUsers.add(singleUser);
			}
		}

		for (User dbUser : dbUsers) {
			usersNRoles.put(dbUser, getRoles(dbUser.getUserName()));
		}

		return usersNRoles;
	}

	/**
	 * Given a user map of user and role ids is returned.
	 * 
	 * @param userName user name.
	 * @return users and role ids.
	 * @throws SQLException
	 * @throws LoginException
	 */
	public static Map<User, Set<Long>> getUsersAndRoleIds(String userName)
			throws LoginException, SQLException {
		Map<User, Set<Long>> usersNRoles = new HashMap<>();
		List<User> dbUsers = null;
		if (userName == null || userName.trim().length() == 0) {
			dbUsers = getUsers();
		} else {
			dbUsers = new ArrayList<>();
			User singleUser = getUser(userName);
			if (singleUser.getId() != null) {
				dbUsers.add(singleUser);
			}
		}

		for (User dbUser : dbUsers) {
			usersNRoles.put(dbUser, getRoleIds(dbUser.getUserName()));
		}

		return usersNRoles;
	}

	/**
	 * Validates the provided password against the one in the DB
	 * 
	 * @param userName user name
	 * @param password password in clear text
	 * @throws Exception
	 */
	public static void validateUserPassword(String userName, String password)
			throws Exception {
		User user = getUser(userName);
		String hashedPassword = toSHA1(password);
		if (!user.getPassword().equals(hashedPassword)) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Returns the SHA1 of a given password using the message digest
	 * 
	 * @param password user's password
	 * @return hashed password
	 * @throws NoSuchAlgorithmException
	 */
	private static String toSHA1(String password)
			throws NoSuchAlgorithmException {
		MessageDigest sha = MessageDigest.getInstance("SHA-1");
		byte[] digest = sha
				.digest((password).getBytes());
		StringBuilder result = new StringBuilder();
		for (int idx = 0; idx < digest.length; ++idx) {
			result.append(Integer
					.toString((digest[idx] & 0xff) + 0x100, 16).substring(1));
		}
		return result.toString();
	}

}
