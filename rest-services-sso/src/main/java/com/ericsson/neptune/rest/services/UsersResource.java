/*
 * Serves REST operations on users. Read requests go either through AuthorizationModule's JDBC
 * queries, which yield permission strings or role ids per user, or through IUserManager, which
 * yields Role objects; in both cases the users are copied into JSON user beans and written out by
 * Jackson under one top-level key. Create, update and delete go through IUserManager, and
 * successful changes are logged through the audit manager. Authorisation reads a NeptunePrincipal
 * from a request attribute and checks that its roles contain a fixed permission string. Handlers
 * that write through a TransactionManager begin a JTA transaction, commit only on success, and
 * call rollbackUncommitted in finally so that any other exit is rolled back.
 */
package com.ericsson.neptune.rest.services;

import com.ericsson.neptune.http.ThreadLocalRequestStore;
import com.ericsson.neptune.rest.authorization.AuthorizationModule;
import com.ericsson.neptune.rest.exceptions.NeptuneRESTException;
import com.ericsson.neptune.rest.util.ApplicationContextUtil;
import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.audit.AbstractAuditManager;
import com.ericsson.neptune.security.util.JsonUtil;
import com.ericsson.neptune.usermgmt.sso.ISsoUserHandler;
import com.ericsson.neptune.usermgmt.sync.IUserSynchronizer;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.rolemgmt.service.IRoleManager;
import com.sysavio.neptune.usermgmt.service.IUserManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.validation.ValidationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.transaction.Status;
import javax.transaction.TransactionManager;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;
import javax.xml.ws.WebServiceContext;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Each handler turns every failure into a built Response instead of throwing. NeptuneRESTException
 * raised during the authorisation or URL check becomes 403. Lookup failures in the read handlers
 * become 404. Parse errors become 400. Other errors in the write handlers become 500.
 */
public class UsersResource implements IUsersResource {

	@Resource
    private WebServiceContext context;

    /**
     * Request attribute that holds the NeptunePrincipal. Both checkPermission and getSelf read it,
     * and when it is absent both fail with a NullPointerException.
     */
    private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";

    private static final Logger logger = Logger.getLogger(UsersResource.class);
	
	/**
	 * Permission strings that must appear in the principal's roles for view, create, modify and
	 * delete respectively.
	 */
	private static final String REQUIRED_ACCESS_LEVEL = "UserManagement_View";
	private static final String REQUIRED_CREATE = "UserManagement_Create";
	private static final String REQUIRED_UPDATE = "UserManagement_Modify";
	private static final String REQUIRED_DELETE = "UserManagement_Delete";
 
	/**
	 * Each collaborator stays null until its getter first resolves it. A value placed here
	 * beforehand, by a subclass or through the two setters below, is kept, and the lookup is
	 * skipped.
	 */
	protected IUserManager manager;
	protected IRoleManager roleManager;
	private AbstractAuditManager auditManager;
	private UserAuditor auditor;
	private IUserSynchronizer userSynchronizer;
	private ISsoUserHandler ssoUserHandler;
	private ThreadLocalRequestStore requestStore;

	protected IUserManager getManager() {
		if (manager == null) {
			manager = InjectionUtil.injectInstance("cms/UserManager/local",IUserManager.class);
		}
		return manager;
	}

	protected IRoleManager getRoleManager() {
		if (roleManager == null) {
			roleManager = InjectionUtil.injectInstance("cms/RoleManager/local",IRoleManager.class);
		}
		return roleManager;
	}
	
	protected AbstractAuditManager getAuditManager() {
		if (auditManager == null) {
			auditManager = AbstractAuditManager.getInstance();
		}
		return auditManager;
	}
	
	protected UserAuditor getAuditor() {
		if (auditor == null) {
			auditor = UserAuditor.getInstance();
		}
		return auditor;
	}

	@Override
    public Response getUser(String userName, HttpServletRequest request, UriInfo uriInfo, SecurityContext sec ) {
    	return getUserPrivate(userName, request, uriInfo, sec, true);
    }
	
	/**
	 * Validation comes first and reading second, and each stage maps the same NeptuneRESTException
	 * to a different status. In the first try, every query parameter key must be userName or
	 * detail; for example ?userName=bob&sort=x fails on sort and gets 403. A missing principal
	 * makes checkPermission throw NullPointerException, which is also answered with 403. In the
	 * second try, a null or blank userName selects all users. Any other userName selects that one
	 * user only if the database returns a row with an id.
	 */
	protected Response getUserPrivate(String userName, HttpServletRequest request, UriInfo uriInfo, SecurityContext sec, boolean enforceAuthorization) {
		Response.ResponseBuilder builder = null;
		try {
			MultivaluedMap<String, String> map=uriInfo.getQueryParameters();
			for (Map.Entry<String, List<String>> entry : map.entrySet()) {
				if (! "userName".equals(entry.getKey()) && ! "detail".equals(entry.getKey()))
					throw new NeptuneRESTException ("Invalid URL, access denied");
			} 
			if (enforceAuthorization)
				checkPermission(request, REQUIRED_ACCESS_LEVEL);
		}catch(NeptuneRESTException nre) {
			return setNeptuneRestException(nre);
		}
		catch (NullPointerException npe) {
			logger.fatal("Principal object is null. Cannot Login.");
			builder = Response.status(Response.Status.FORBIDDEN);
			builder.entity(npe.getMessage());
			return builder.build();
		}
		try {
			Map<User, Set<String>> usersNRoles = AuthorizationModule.getUsersAndRoleSets(userName);
			// The map is empty when the named user has no row or the table has no users, and the
			// resulting NeptuneRESTException is answered here with 404, not 403.
			if (usersNRoles.size() <= 0)
				throw new NeptuneRESTException("User not found.");
			String jsonRoleSets = convertToJSON(usersNRoles);
			// convertToJSON returns null when Jackson fails, because it swallows the exception, so
			// a serialisation failure surfaces as this 404.
			if (jsonRoleSets == null
					|| jsonRoleSets.length() == 0) {
				logger.error("Error loading user(s) " + userName);
				builder = Response.status(Response.Status.NOT_FOUND);
				builder.entity(new NeptuneRESTException("Error loading user(s) : " + userName).getErrorAsJSON());
				return builder.build();
			} 
			builder = Response.ok(jsonRoleSets);
			return builder.build();
		}catch(NeptuneRESTException nre){
			builder = Response.status(Response.Status.NOT_FOUND);
			builder.entity(nre.getErrorAsJSON());
			return builder.build();
		}catch (Exception e) {
			logger.error("Error loading user " + userName, e);
			builder = Response.status(Response.Status.NOT_FOUND);
			builder.entity(new NeptuneRESTException("Error loading user(s) : " + userName).getErrorAsJSON());
			return builder.build();
		}

	}
	
	/**
	 * Copies each database user into a JSON user bean, attaching the set mapped to that user as
	 * its role sets. For users from AuthorizationModule these are "module_permission" strings. The
	 * beans are wrapped as {"usersAndRoles": [...]}. Password and external key are not copied.
	 * Because the beans go into a HashSet, array order follows hashing rather than database order.
	 * Any Jackson exception is printed and null is returned.
	 */
	private String convertToJSON(Map<User, Set<String>> usersNRoles) {
		String jsonRoleSets = null;
		Map<String, Set<com.ericsson.neptune.rest.json.User>> jsonUsersNRoles = new HashMap<String, Set<com.ericsson.neptune.rest.json.User>>();
		Set<com.ericsson.neptune.rest.json.User> jsonUsers = new HashSet<com.ericsson.neptune.rest.json.User>();		
		User user = null;
		com.ericsson.neptune.rest.json.User jsonUser = null;
		Iterator<User> userItr = usersNRoles.keySet().iterator();
		while(userItr.hasNext()){
			user = userItr.next();
			jsonUser = new com.ericsson.neptune.rest.json.User();
			jsonUser.setActive(user.isActive());
			jsonUser.setDepartment(user.getDepartment());
			jsonUser.setEmail(user.getEmail());
			jsonUser.setEmployeeId(user.getEmployeeId());
			jsonUser.setExtension(user.getExtension());
			jsonUser.setFirstName(user.getFirstName());
			jsonUser.setHidden(user.isHidden());
			jsonUser.setId(user.getId());
			jsonUser.setLastName(user.getLastName());
			jsonUser.setLocation(user.getLocation());
			jsonUser.setPhone(user.getPhone());
			jsonUser.setRoleSets(usersNRoles.get(user));
			jsonUser.setUserName(user.getUserName());
			jsonUsers.add(jsonUser);
		}
		jsonUsersNRoles.put("usersAndRoles", jsonUsers);
		ObjectMapper mapper = new ObjectMapper();
		try {			
			// NON_NULL drops every bean property whose value is null instead of writing it as
			// null.
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			jsonRoleSets = mapper.writeValueAsString(jsonUsersNRoles);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jsonRoleSets;
	}

	/**
	 * Resolves the caller's own user name from the principal and reads that record with
	 * enforceAuthorization false. Any authenticated caller can therefore read themselves without
	 * UserManagement_View, although the query-key check still applies. A missing principal fails
	 * on getUserName and gets 403.
	 */
	@Override
	public Response getSelf(HttpServletRequest request, UriInfo uriInfo, SecurityContext sec){
		Response.ResponseBuilder builder = null;		
		NeptunePrincipal nsp = (NeptunePrincipal) request.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
		try {
			return getUserPrivate(nsp.getUserName(), request, uriInfo, sec, false);    
		} catch (NullPointerException npe) {
			logger.fatal("Principal object is null. Cannot Login.");
			builder = Response.status(Response.Status.FORBIDDEN);
			builder.entity(npe.getMessage());
			return builder.build();
		}
		
	}
	
	/**
	 * detail is matched case-insensitively. "roles" goes to the IUserManager path, and any other
	 * value goes to the JDBC path; both use an empty name, which means all users. A null detail
	 * throws NullPointerException out of this method before either handler runs.
	 */
	@Override
	public Response handleIncompleteURL(HttpServletRequest request, UriInfo uriInfo, SecurityContext sec, String detail){
		if (detail.equalsIgnoreCase("roles"))
			return getUserWithRoles("", request, uriInfo, sec);
		else
			return getUserPrivate("", request, uriInfo, sec, true);
	}
	
	/**
	 * Same dispatch as handleIncompleteURL, but limited to the named user.
	 */
	@Override
	public Response getUserFromUri(String userName, HttpServletRequest request, UriInfo uriInfo, SecurityContext sec, String detail){
		if (detail.equalsIgnoreCase("roles"))
			return getUserWithRoles(userName, request, uriInfo, sec);
		else
			return getUserPrivate(userName, request, uriInfo, sec, true);
	}
	
	/**
	 * The transaction begins before the permission check. The manager reads and the role traversal
	 * in convertUsersToJSON therefore all run inside it, and it is committed after the response is
	 * chosen. Both the 200 branch and the NOT_FOUND branch reach the commit. Any exception skips
	 * the commit, and the finally rolls the transaction back. NeptuneRESTException maps to 403,
	 * and IOException and all other exceptions map to 400. If getManager().getUser returns null, a
	 * null element enters users and convertUsersToJSON throws, so the request ends as 400.
	 */
	protected Response getUserWithRoles(String userName, HttpServletRequest request, UriInfo uriInfo, SecurityContext sec) {
		Response.ResponseBuilder builder = null;	
		Set<User> users = new HashSet<User>();
		TransactionManager transactionManager = null;
		try {		
			transactionManager = getTransactionManager();
			transactionManager.begin();	
			checkPermission(request, REQUIRED_ACCESS_LEVEL);
			if (userName != null && !userName.trim().isEmpty())
				users.add(getManager().getUser(userName));
			else 
				users.addAll(getManager().getUsers());
			String jsonUsersWithRoleSets = convertUsersToJSON(users);
			if (jsonUsersWithRoleSets == null
					|| jsonUsersWithRoleSets.trim().isEmpty()) {
				logger.error("Error loading user(s) " + userName);
				builder = Response.status(Response.Status.NOT_FOUND);
				builder.entity(new NeptuneRESTException("Error loading user(s) : " + userName).getErrorAsJSON());
			} else
				builder = Response.ok(jsonUsersWithRoleSets); 

			transactionManager.commit();
			return builder.build();
		} catch(NeptuneRESTException nre){
			return setNeptuneRestException(nre);		
		} catch (IOException e) {
			logger.error("ERROR ON REST SERVICES: JSON ==> " + e.getMessage());
			builder = Response.status(Response.Status.BAD_REQUEST);
			builder.entity(e.getMessage());
			return builder.build();
		} catch (Exception e) {
			logger.error("Error loading user " + userName, e);
			builder = Response.status(Response.Status.BAD_REQUEST);
			builder.entity(new NeptuneRESTException("Error loading user(s) : " + userName).getErrorAsJSON());
			return builder.build();
		} finally {
			rollbackUncommitted(transactionManager);
		}
	}


	/**
	 * Always answers 403 with the exception's JSON error body. It is used both for failed
	 * permission checks and for disallowed query keys.
	 */
	protected Response setNeptuneRestException(NeptuneRESTException nre) {
		Response.ResponseBuilder builder;

		builder = Response.status(Response.Status.FORBIDDEN);			
		builder.entity(nre.getErrorAsJSON());			
		return builder.build();
	}

	/**
	 * Same bean copy as convertToJSON, except that role sets are built from the names of each
	 * user's Role objects and the top-level key is "users". Each user's getRoles() must be
	 * non-null. Unlike convertToJSON, Jackson's IOException propagates to the caller, where
	 * getUserWithRoles turns it into 400.
	 */
	protected String convertUsersToJSON(Set<User> users) throws IOException {
		Map<String, Set<com.ericsson.neptune.rest.json.User>> jsonUsersNRoles = new HashMap<String, Set<com.ericsson.neptune.rest.json.User>>();
		Set<com.ericsson.neptune.rest.json.User> jsonUsers = new HashSet<com.ericsson.neptune.rest.json.User>();		
		com.ericsson.neptune.rest.json.User jsonUser = null;
		for (User user: users) {
			jsonUser = new com.ericsson.neptune.rest.json.User();
			jsonUser.setActive(user.isActive());
			jsonUser.setDepartment(user.getDepartment());
			jsonUser.setEmail(user.getEmail());
			jsonUser.setEmployeeId(user.getEmployeeId());
			jsonUser.setExtension(user.getExtension());
			jsonUser.setFirstName(user.getFirstName());
			jsonUser.setHidden(user.isHidden());
			jsonUser.setId(user.getId());
			jsonUser.setLastName(user.getLastName());
			jsonUser.setLocation(user.getLocation());
			jsonUser.setPhone(user.getPhone());
			jsonUser.setRoleSets(new HashSet<String>());
			for (Role role : user.getRoles()) {
				jsonUser.getRoleSets().add(role.getName());
			}
			jsonUser.setUserName(user.getUserName());
			jsonUsers.add(jsonUser);
		}
		jsonUsersNRoles.put("users", jsonUsers);
		ObjectMapper mapper = new ObjectMapper();
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		return mapper.writeValueAsString(jsonUsersNRoles);
	}
	
	/**
	 * Steps run in a fixed order: check the permission, read and parse the body, resolve role
	 * names to Role objects, convert, clear the id so the call is a pure create, persist, then
	 * audit with no previous state. The audit runs only after createUser has returned. The reply's
	 * id is whatever user.getId() holds after createUser. No transaction is begun here.
	 */
	@Override
	public Response createUser(@Context HttpServletRequest request, @Context UriInfo uriInfo, @Context SecurityContext sec ) {
		Response.ResponseBuilder builder = null;
		ObjectMapper  mapper = new ObjectMapper();
		
		try {
			checkPermission(request, REQUIRED_CREATE);
			String body = readBody(request);

			// Jackson exceptions raised here are caught by the JsonProcessingException clause,
			// which returns 400 with Jackson's message.
			com.ericsson.neptune.rest.json.User jsonUser = mapper.readValue(body,
			            com.ericsson.neptune.rest.json.User.class);
			Set<Role> rolesObjects = getRoles(jsonUser);
			User user = convertJsonToUser(jsonUser);
			//Populate roles into user
			user.setRoles(rolesObjects);			
			// if id is set, reset the id, as this is a create operation, ignore the sent id
			user.setId(null);

			getManager().createUser(user);	
			builder = Response.status(Response.Status.OK).type("application/json");
			builder.entity("{ \"response\": \"User created with id - " + user.getId()+ "\"}");
			// LOG AUDIT: if we made it to here, the user was created successfully 
			getAuditManager().logAudit(getAuditor().audit(null, user), request);
		} catch (JsonProcessingException e) {
			logger.error("ERROR ON REST SERVICES: JSON ==> " + e.getMessage());
			builder = Response.status(Response.Status.BAD_REQUEST);
			builder.entity(e.getMessage());
			return builder.build();
		} catch(NeptuneRESTException nre){
			return setNeptuneRestException(nre);		
		} catch (IOException e) {
			builder = Response.status(Response.Status.BAD_REQUEST);
			builder.entity("Could not parse the input.");
			return builder.build();
		}catch (Exception e) {	
			return setException(e, "Could not create the User.");
		}

		return builder.build();
	}

	/**
	 * Resolves the requested role names to ids through the role manager. When fewer ids come back
	 * than names were sent, some names are unknown. For example, roleSets {"Admin","Ghost"} with
	 * map {"Admin"=7} gives 2 ≠ 1. removeAll then leaves only {"Ghost"} in the bean's own set, and
	 * the error message lists "Ghost". On success, every returned Role carries only an id. A null
	 * or empty roleset throws JsonParseException.
	 */
	protected Set<Role> getRoles(com.ericsson.neptune.rest.json.User jsonUser)
			throws ValidationException, JsonParseException {
		if((jsonUser.getRoleSets() != null) && (jsonUser.getRoleSets().isEmpty() == false))
		{
			Map<String, Long> roleIds = getRoleManager()
					.getRoleNameIdMap(jsonUser.getRoleSets());
			List<String> errorRoles = new ArrayList<String>();
			if (roleIds.size() != jsonUser.getRoleSets().size()) {
				jsonUser.getRoleSets().removeAll(roleIds.keySet());
				errorRoles.addAll(jsonUser.getRoleSets());			
				List<String> errorMessages = new ArrayList<String>();
				errorMessages.add("The following roleSets provided are invalid: "
								+ StringUtils.join(errorRoles, ","));
				throw new ValidationException(errorMessages);
			}	
			// Replace the roleSets with new Role objects with the Ids obtained from roleManager
			Set<Role> roles = new HashSet<Role>();
			Role role;
			for (Map.Entry<String, Long> entry : roleIds.entrySet()) {
				role = new Role();
				role.setId(entry.getValue());
				roles.add(role);
			}
			return roles;
		}
		else
			throw new  JsonParseException(null, "The roleset cannot be empty");
	}

	/**
	 * Copies the request fields, including password, external key and the client-sent id, onto a
	 * new persistence User. Roles and dates are not set here, so callers must attach roles
	 * themselves.
	 */
	private User convertJsonToUser(com.ericsson.neptune.rest.json.User jsonUser) {
		User u = new User();
		u.setActive(jsonUser.isActive());
		u.setDepartment(jsonUser.getDepartment());
		u.setEmail(jsonUser.getEmail());
		u.setEmployeeId(jsonUser.getEmployeeId());
		u.setExtension(jsonUser.getExtension());
		u.setFirstName(jsonUser.getFirstName());
		u.setHidden(jsonUser.isHidden());
		u.setLastName(jsonUser.getLastName());
		u.setLocation(jsonUser.getLocation());
		u.setPhone(jsonUser.getPhone());
		u.setUserName(jsonUser.getUserName());
		u.setExternalKey(jsonUser.getExternalKey());
		u.setPassword(jsonUser.getPassword());
		u.setId(jsonUser.getId());
		
		return u;
	}
	
	/**
	 * Lines are joined without their line breaks, so the result is the body with its newline
	 * characters removed.
	 */
	protected String readBody(HttpServletRequest request) throws IOException {
		StringBuilder buff = new StringBuilder();
		String line = null;
		BufferedReader reader = request.getReader();
		while ((line = reader.readLine()) != null) {
			buff.append(line);
		}
		return buff.toString();
	}

	/**
	 * The principal's roles are matched against permission strings such as UserManagement_View. A
	 * missing principal, or a principal whose roles are null, throws NullPointerException rather
	 * than NeptuneRESTException, so each caller's catch clauses decide which status that case
	 * gets.
	 */
	protected void checkPermission(HttpServletRequest request, String permission) throws NeptuneRESTException{
		NeptunePrincipal nsp = (NeptunePrincipal) request.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
		Set<String> roles = nsp.getRoles();
		if (! roles.contains(permission))
			throw new NeptuneRESTException ("User is not authorized, access denied");
	}
	
	/**
	 * Looks up the stored user by the path name, and only then reads the body. If the body has no
	 * id, the stored id is used. A body id that differs is refused; for example, with stored id
	 * 42, a body id of 42 or none passes, while 7 returns 404. The early returns skip the commit,
	 * and the finally rolls them back. The audit comparison is taken from the stored and incoming
	 * users before updateUser writes. The audit is logged before the commit, so a failing commit
	 * ends as 500 after the audit entry is written.
	 */
	@Override
	public Response updateUser(String userName, HttpServletRequest request, UriInfo uriInfo, SecurityContext sec ) {
		Response.ResponseBuilder builder = null;
		ObjectMapper  mapper = new ObjectMapper();
		TransactionManager transactionManager = null;
		
		try {
			
			transactionManager = getTransactionManager();
			transactionManager.begin();	
			checkPermission(request, REQUIRED_UPDATE);
			User paramUser = getManager().getUser(userName);
			if (paramUser == null) {
				builder = Response.status(Response.Status.NOT_FOUND);
				builder.entity("Could not find the user to be updated.");
				return builder.build();
			}	
			String body = readBody(request);
			com.ericsson.neptune.rest.json.User jsonUser = mapper.readValue(body,
			            com.ericsson.neptune.rest.json.User.class);
			User user = convertJsonToUser(jsonUser);
			if (user.getId() == null)
				user.setId(paramUser.getId());
			else 
				if (user.getId().longValue() != paramUser.getId().longValue()) {
					builder = Response.status(Response.Status.NOT_FOUND);
					builder.entity("Invalid user id is provided.");
					return builder.build();					
				}
			//Populate roles into user
			Set<Role> rolesObjects = getRoles(jsonUser);
			user.setRoles(rolesObjects);			
			Map<String, String> comparison = getAuditor().audit(paramUser, user);
			getManager().updateUser(user);		
			
			builder = Response.status(Response.Status.OK).type("application/json");
			builder.entity("{ \"response\": \"User updated with id - " + user.getId()+ "\"}");
			// LOG AUDIT: if we made it to here, the user was updated successfully 
			getAuditManager().logAudit(comparison, request);	
			transactionManager.commit();
		} catch(NeptuneRESTException nre){
			return setNeptuneRestException(nre);					
		} catch (IOException e) {
			builder = Response.status(Response.Status.BAD_REQUEST);
			builder.entity("Could not parse the input.");
			return builder.build();
		}catch (Exception e) {			
			return setException(e, "Could not update the User.");
		} finally {
			rollbackUncommitted(transactionManager);
		}

		return builder.build();
	}
	
	protected TransactionManager getTransactionManager() throws NamingException{
		// Creates a new InitialContext on every call and looks up the JBoss transaction manager by
		// its JNDI name.
		return (TransactionManager) new InitialContext().lookup("java:jboss/TransactionManager");
	}

	/**
	 * Rolls back the transaction begun on this thread when a request ends without committing it.
	 */
	protected void rollbackUncommitted(TransactionManager transactionManager) {
		try {
			// After a successful commit the status is STATUS_NO_TRANSACTION, so only uncommitted
			// work is rolled back. A null manager means the lookup itself failed, so there is
			// nothing to roll back. Rollback errors are logged, not thrown, so they never replace
			// the response already chosen.
			if (transactionManager != null && transactionManager.getStatus() != Status.STATUS_NO_TRANSACTION)
				transactionManager.rollback();
		} catch (Exception e) {
			logger.error("Could not roll back the transaction", e);
		}
	}

	/**
	 * Runs without a transaction. It deletes by the stored user's key and audits with the old user
	 * and no new state, which mirrors the order of createUser's audit arguments.
	 */
	@Override
	public Response deleteUser(String userName, HttpServletRequest request, UriInfo uriInfo, SecurityContext sec ){
		Response.ResponseBuilder builder = null;
			try {
			checkPermission(request, REQUIRED_DELETE);
			User userObj = getManager().getUser(userName);
			if (userObj == null) {
				builder = Response.status(Response.Status.NOT_FOUND);
				builder.entity("Could not find the user to be deleted.");
				return builder.build();
			}
			getManager().deleteUser(userObj.getUserKey());
			builder = Response.status(Response.Status.OK).type("application/json");
			builder.entity("{ \"response\": \"User was successfully deleted\"}");
			getAuditManager().logAudit(getAuditor().audit(userObj, null), request);
		} catch(NeptuneRESTException e){
			return setNeptuneRestException(e);					
		} catch (Exception e) {
			return setException(e, "Could not delete the User.");
		}
		return builder.build();
	}

	/**
	 * Answers 500 with the exception's own message, falling back to the given text when that
	 * message is null.
	 */
	protected Response setException(Exception e, String message) {
		Response.ResponseBuilder builder;

		builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
		if (e.getMessage() != null)
			builder.entity(e.getMessage());
		else 
			builder.entity(message);
		return builder.build();
	}

	@Override
    public Response syncUser(String username, String password, HttpServletRequest httpServletRequest){
        // The request is placed in the thread-local store before the synchronizer runs so that
        // code called from it can reach the request. The finally removes it again, so the request
        // does not stay attached to the thread.
        getRequestStore().getStore().set(httpServletRequest);
        TransactionManager transactionManager = null;
        try {
        	transactionManager = getTransactionManager();
        	transactionManager.begin();
        	// Any failure, including a failed commit, is logged and answered with an empty 500.
        	// The finally then rolls back whatever was left open.
        	getUserSynchronizer().syncUser(username, password);
        	transactionManager.commit();
            return Response.ok().build();
        } catch (Exception e) {
            logger.error("cannot sync user[" + username +"]", e);
        	return Response.serverError().build(); 
        }finally {
        	rollbackUncommitted(transactionManager);
        	getRequestStore().getStore().remove();
        }
    }

    @Override
    public Response createSsoUser(final String username, final HttpServletRequest httpServletRequest) {
        // Follows the same store-then-transaction pattern as syncUser.
        getRequestStore().getStore().set(httpServletRequest);
        TransactionManager transactionManager = null;
        try {
            transactionManager = getTransactionManager();
            transactionManager.begin();

            final String body = readBody(httpServletRequest);
            // The body is parsed into a generic map and handed unchanged to the SSO user handler.
            final Map<String, Object> userInfoMap = JsonUtil.jsonToMap(body);
            logger.info("Users Resource createSsoUser with body - " + userInfoMap);
            logger.debug("UsersResource createSsoUser called with request - " + httpServletRequest + "username - " + username);
            getSsoUserHandler().createUser(username, userInfoMap);
            logger.info("createSsoUser completed for user name - " + username);
            transactionManager.commit();
            return Response.ok().build();
        } catch (Exception e) {
            logger.error("cannot createSsoUser [" + username +"]", e);
            return Response.serverError().build();
        }finally {
            rollbackUncommitted(transactionManager);
            getRequestStore().getStore().remove();
        }
    }

	/**
	 * Resolves the bean named userSynchronizer the first time it is needed, unless the setter has
	 * supplied one.
	 */
	private IUserSynchronizer getUserSynchronizer() {
		if (userSynchronizer == null) {
			userSynchronizer = ApplicationContextUtil.getBean("userSynchronizer", IUserSynchronizer.class);
		}
		return userSynchronizer;
	}

    /**
     * Resolves the bean named ssoUserHandler the first time it is needed.
     */
    private ISsoUserHandler getSsoUserHandler() {
        if (ssoUserHandler == null) {
            ssoUserHandler = ApplicationContextUtil.getBean("ssoUserHandler", ISsoUserHandler.class);
        }
        return ssoUserHandler;
    }

	public void setUserSynchronizer(IUserSynchronizer userSynchronizer) {
		this.userSynchronizer = userSynchronizer;
	}

	private ThreadLocalRequestStore getRequestStore() {
		if (requestStore == null) {
			requestStore = ThreadLocalRequestStore.getInstance();
		}
		return requestStore;
	}

	public void setRequestStore(ThreadLocalRequestStore requestStore) {
		this.requestStore = requestStore;
	}
	
	@Override
	public Response getUsersAndRoleIds(String userName, HttpServletRequest request, UriInfo uriInfo, SecurityContext sec ) {
		return getUserAndRoleIdsPrivate(userName, request, uriInfo, sec, true);
	}

	/**
	 * Performs the same query-key check, permission check and status mapping as getUserPrivate.
	 * The per-user values, however, are role ids from CMS_USERROLES instead of permission strings.
	 */
	protected Response getUserAndRoleIdsPrivate(String userName, HttpServletRequest request, UriInfo uriInfo, SecurityContext sec, boolean enforceAuthorization) {
		Response.ResponseBuilder builder = null;
		try {
			MultivaluedMap<String, String> map=uriInfo.getQueryParameters();
			for (Map.Entry<String, List<String>> entry : map.entrySet()) {
				if (! "userName".equals(entry.getKey()) && ! "detail".equals(entry.getKey()))
					throw new NeptuneRESTException ("Invalid URL, access denied");
			} 
			if (enforceAuthorization)
				checkPermission(request, REQUIRED_ACCESS_LEVEL);
		}catch(NeptuneRESTException nre) {
			return setNeptuneRestException(nre);
		}
		catch (NullPointerException npe) {
			logger.fatal("Principal object is null. Cannot Login.");
			builder = Response.status(Response.Status.FORBIDDEN);
			builder.entity(npe.getMessage());
			return builder.build();
		}
		try {
			Map<User, Set<Long>> usersNRoles = AuthorizationModule.getUsersAndRoleIds(userName);
			if (usersNRoles.size() <= 0)
				throw new NeptuneRESTException("User not found.");
			String jsonRoleSets = convertUnRToJSON(usersNRoles);
			if (jsonRoleSets == null
					|| jsonRoleSets.length() == 0) {
				logger.error("Error loading user(s) " + userName);
				builder = Response.status(Response.Status.NOT_FOUND);
				builder.entity(new NeptuneRESTException("Error loading user(s) : " + userName).getErrorAsJSON());
				return builder.build();
			} 
			builder = Response.ok(jsonRoleSets);
			return builder.build();
		}catch(NeptuneRESTException nre){
			builder = Response.status(Response.Status.NOT_FOUND);
			builder.entity(nre.getErrorAsJSON());
			return builder.build();
		}catch (Exception e) {
			logger.error("Error loading user " + userName, e);
			builder = Response.status(Response.Status.NOT_FOUND);
			builder.entity(new NeptuneRESTException("Error loading user(s) : " + userName).getErrorAsJSON());
			return builder.build();
		}

	}
	
	/**
	 * Produces the same {"usersAndRoles": [...]} shape as convertToJSON, but each bean carries
	 * role ids through setRoleIds instead of role sets. Jackson failures again yield null, which
	 * the caller turns into 404.
	 */
	private String convertUnRToJSON(Map<User, Set<Long>> usersNRoles) {
		String jsonRoleSets = null;
		Map<String, Set<com.ericsson.neptune.rest.json.User>> jsonUsersNRoles = new HashMap<String, Set<com.ericsson.neptune.rest.json.User>>();
		Set<com.ericsson.neptune.rest.json.User> jsonUsers = new HashSet<com.ericsson.neptune.rest.json.User>();		
		User user = null;
		com.ericsson.neptune.rest.json.User jsonUser = null;
		Iterator<User> userItr = usersNRoles.keySet().iterator();
		while(userItr.hasNext()){
			user = userItr.next();
			jsonUser = new com.ericsson.neptune.rest.json.User();
			jsonUser.setActive(user.isActive());
			jsonUser.setDepartment(user.getDepartment());
			jsonUser.setEmail(user.getEmail());
			jsonUser.setEmployeeId(user.getEmployeeId());
			jsonUser.setExtension(user.getExtension());
			jsonUser.setFirstName(user.getFirstName());
			jsonUser.setHidden(user.isHidden());
			jsonUser.setId(user.getId());
			jsonUser.setLastName(user.getLastName());
			jsonUser.setLocation(user.getLocation());
			jsonUser.setPhone(user.getPhone());
			jsonUser.setRoleIds(usersNRoles.get(user));
			jsonUser.setUserName(user.getUserName());
			jsonUsers.add(jsonUser);
		}
		jsonUsersNRoles.put("usersAndRoles", jsonUsers);
		ObjectMapper mapper = new ObjectMapper();
		try {			
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			jsonRoleSets = mapper.writeValueAsString(jsonUsersNRoles);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jsonRoleSets;
	}
	
	@Override
	public Response getActiveUsers(String userName, HttpServletRequest request, UriInfo uriInfo, SecurityContext sec ) {
		return getActiveUsersPrivate(userName, request, uriInfo, sec, true);
	}

	/**
	 * Performs the same checks and lookup as getUserAndRoleIdsPrivate. The output, however, is
	 * built by convertActiveToJSON from the users returned by the lookup.
	 */
	protected Response getActiveUsersPrivate(String userName, HttpServletRequest request, UriInfo uriInfo, SecurityContext sec, boolean enforceAuthorization) {
		Response.ResponseBuilder builder = null;
		try {
			MultivaluedMap<String, String> map=uriInfo.getQueryParameters();
			for (Map.Entry<String, List<String>> entry : map.entrySet()) {
				if (! "userName".equals(entry.getKey()) && ! "detail".equals(entry.getKey()))
					throw new NeptuneRESTException ("Invalid URL, access denied");
			} 
			if (enforceAuthorization)
				checkPermission(request, REQUIRED_ACCESS_LEVEL);
		}catch(NeptuneRESTException nre) {
			return setNeptuneRestException(nre);
		}
		catch (NullPointerException npe) {
			logger.fatal("Principal object is null. Cannot Login.");
			builder = Response.status(Response.Status.FORBIDDEN);
			builder.entity(npe.getMessage());
			return builder.build();
		}
		try {
			Map<User, Set<Long>> usersNRoles = AuthorizationModule.getUsersAndRoleIds(userName);
			if (usersNRoles.size() <= 0)
				throw new NeptuneRESTException("User not found.");
			String jsonActiveUserSets = convertActiveToJSON(usersNRoles);
			if (jsonActiveUserSets == null
					|| jsonActiveUserSets.length() == 0) {
				logger.error("Error loading user(s) " + userName);
				builder = Response.status(Response.Status.NOT_FOUND);
				builder.entity(new NeptuneRESTException("Error loading user(s) : " + userName).getErrorAsJSON());
				return builder.build();
			} 
			builder = Response.ok(jsonActiveUserSets);
			return builder.build();
		}catch(NeptuneRESTException nre){
			builder = Response.status(Response.Status.NOT_FOUND);
			builder.entity(nre.getErrorAsJSON());
			return builder.build();
		}catch (Exception e) {
			logger.error("Error loading user " + userName, e);
			builder = Response.status(Response.Status.NOT_FOUND);
			builder.entity(new NeptuneRESTException("Error loading user(s) : " + userName).getErrorAsJSON());
			return builder.build();
		}
	}

	
	/**
	 * Writes each returned user, with its active flag and its created and last-used dates, under
	 * the key "activeUsers". Extension, hidden flag, id and roles are not copied, so NON_NULL
	 * leaves them out. Jackson failures are printed and null is returned.
	 */
	private String convertActiveToJSON(Map<User, Set<Long>> usersNRoles) {
		String jsonActiveUserSets = null;
		Map<String, Set<com.ericsson.neptune.rest.json.User>> jsonActiveUser = new HashMap<String, Set<com.ericsson.neptune.rest.json.User>>();
		Set<com.ericsson.neptune.rest.json.User> jsonUsers = new HashSet<com.ericsson.neptune.rest.json.User>();		
		User user = null;
		com.ericsson.neptune.rest.json.User jsonUser = null;
		Iterator<User> userItr = usersNRoles.keySet().iterator();
		while(userItr.hasNext()){
			user = userItr.next();
			jsonUser = new com.ericsson.neptune.rest.json.User();
			jsonUser.setActive(user.isActive());
			jsonUser.setDepartment(user.getDepartment());
			jsonUser.setEmail(user.getEmail());
			jsonUser.setEmployeeId(user.getEmployeeId());
			jsonUser.setFirstName(user.getFirstName());
			jsonUser.setLastName(user.getLastName());
			jsonUser.setLocation(user.getLocation());
			jsonUser.setPhone(user.getPhone());
			jsonUser.setDateCreated(user.getDateCreated());
			jsonUser.setDateLastUsed(user.getDateLastUsed());
			jsonUser.setUserName(user.getUserName());
			jsonUsers.add(jsonUser);
		}
		jsonActiveUser.put("activeUsers", jsonUsers);
		ObjectMapper mapper = new ObjectMapper();
		try {			
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			// Dates are written as text in this pattern, with English day and month abbreviations,
			// a 24-hour clock and no zone field, instead of Jackson's default numeric timestamps.
			mapper.setDateFormat(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH));
			jsonActiveUserSets = mapper.writeValueAsString(jsonActiveUser);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jsonActiveUserSets;
	}
	
}
