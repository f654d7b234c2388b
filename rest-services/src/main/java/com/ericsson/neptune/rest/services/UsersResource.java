/*
 * Looks up users and their role sets and returns them as a JSON HTTP response. Every public
 * endpoint delegates to getUserPrivate. That method first rejects any query parameter other than
 * userName. It can then require that the request's principal holds the UserManagement_View role.
 * Only after those checks does it fetch users through AuthorizationModule and serialize them with
 * convertToJSON. Parameter or role failures produce 403, while an empty lookup or a failed
 * serialization produces 404.
 */
package com.ericsson.neptune.rest.services;

import com.ericsson.neptune.rest.authorization.AuthorizationModule;
import com.ericsson.neptune.rest.exceptions.NeptuneRESTException;
import com.ericsson.neptune.security.NeptunePrincipal;
import com.sysavio.neptune.realm.persist.User;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;
import javax.xml.ws.WebServiceContext;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class UsersResource implements IUsersResource {

    @Resource
    private WebServiceContext context;

    /**
     * Request attribute key under which the authenticated principal is expected to be stored.
     */
    private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";

    private static final Logger logger = Logger.getLogger(UsersResource.class);
    /**
     * Role name the principal must hold whenever authorization is enforced.
     */
    private static final String REQUIRED_ACCESS_LEVEL = "UserManagement_View";

    @Override
    public Response getUser(final String userName, final HttpServletRequest request,
                                final UriInfo uriInfo, final SecurityContext sec) {

        // Name-based lookup with the role check turned on.
        return this.getUserPrivate(userName, request, uriInfo, sec, true);
    }

    /*
     * Shared implementation for the user lookups. Only the "userName" query
     * parameter is accepted. enforceAuthorization indicates whether the
     * logged-in principal must hold the required access level.
     */
    private Response getUserPrivate(final String userName, final HttpServletRequest request,
            final UriInfo uriInfo, final SecurityContext sec,
            final boolean enforceAuthorization) {
        Response.ResponseBuilder builder = null;
        Set<String> roles = null;

        try {
            // Any key other than userName aborts the request: for example, ?userName=a&x=1 fails
            // on x, while a repeated userName key passes.
            final MultivaluedMap<String, String> map = uriInfo.getQueryParameters();
            for (final Map.Entry<String, List<String>> entry : map.entrySet()) {
                if (!("userName".equals(entry.getKey()))) {
                    throw new NeptuneRESTException("Invalid URL, access denied");
                }
            }

            if (enforceAuthorization) {
                // If the attribute is absent, nsp is null and getRoles throws a
                // NullPointerException, which the second catch turns into a 403.
                final NeptunePrincipal nsp = (NeptunePrincipal) request.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);

                roles = nsp.getRoles();
                if (!roles.contains(REQUIRED_ACCESS_LEVEL)) {
                    throw new NeptuneRESTException("User is not authorized, access denied");
                }
            }
        } catch (final NeptuneRESTException nre) {
            // Both the query-parameter rejection and the missing-role rejection return 403 with
            // the exception's JSON error body.
            builder = Response.status(Status.FORBIDDEN);
            builder.entity(nre.getErrorAsJSON());

            return builder.build();
        } catch (final NullPointerException npe) {
            logger.fatal("Principal object is null. Cannot Login.");
            builder = Response.status(Status.FORBIDDEN);
            builder.entity(npe.getMessage());
            return builder.build();

        }

        try {
            // Reached only after the checks pass, so failures from here on are reported as 404
            // rather than 403.
            final Map<User, Set<String>> usersNRoles = AuthorizationModule.getUsersAndRoleSets(userName);
            // An empty result is thrown as "User not found." and caught below as a 404.
            if (usersNRoles.size() <= 0) {
                throw new NeptuneRESTException("User not found.");
            }
            final String jsonRoleSets = convertToJSON(usersNRoles);
            // convertToJSON returns null when Jackson serialization fails, and that case is
            // reported here as a 404.
            if (jsonRoleSets == null || jsonRoleSets.length() == 0) {
                logger.error("Error loading user(s) " + userName);
                builder = Response.status(Status.NOT_FOUND);
                builder.entity(new NeptuneRESTException("Error loading user(s) : " + userName).getErrorAsJSON());
                return builder.build();
            } else {
                builder = Response.ok(jsonRoleSets);
                return builder.build();
            }

        } catch (final NeptuneRESTException nre) {
            builder = Response.status(Status.NOT_FOUND);
            builder.entity(nre.getErrorAsJSON());

            return builder.build();
        } catch (final Exception e) {
            logger.error("Error loading user " + userName, e);
            builder = Response.status(Status.NOT_FOUND);
            builder.entity(new NeptuneRESTException("Error loading user(s) : " + userName).getErrorAsJSON());

            return builder.build();
        }
    }

    /**
     * Copies each persisted User's profile fields into a JSON User, attaches that user's role set
     * from the map, and collects the results in one set. The set is serialized under the single
     * key "usersAndRoles", so two users give {"usersAndRoles":[{...},{...}]}. Returns null if
     * serialization throws.
     */
    private String convertToJSON(final Map<User, Set<String>> usersNRoles) {

        String jsonRoleSets = null;
        final Map<String, Set<com.ericsson.neptune.rest.json.User>> jsonUsersNRoles
            = new HashMap<String, Set<com.ericsson.neptune.rest.json.User>>();
        // A HashSet, so the order of users in the output array is not defined.
        final Set<com.ericsson.neptune.rest.json.User> jsonUsers = new HashSet<com.ericsson.neptune.rest.json.User>();
        final Iterator<User> userItr = usersNRoles.keySet().iterator();
        while (userItr.hasNext()) {
            final User user = userItr.next();
            final com.ericsson.neptune.rest.json.User jsonUser = new com.ericsson.neptune.rest.json.User();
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

        final ObjectMapper mapper = new ObjectMapper();
        try {
            jsonRoleSets = mapper.writeValueAsString(jsonUsersNRoles);
        } catch (final JsonGenerationException e) {
            e.printStackTrace();
        } catch (final JsonMappingException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return jsonRoleSets;
    }

    @Override
    public Response getSelf(final HttpServletRequest request, final UriInfo uriInfo,
                              final SecurityContext sec) {
        Response.ResponseBuilder builder = null;

        // The principal is read before the try, and its own user name becomes the lookup key.
        final NeptunePrincipal nsp = (NeptunePrincipal) request.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);

        try {
            // Authorization is off for a self lookup, but the query-parameter check still applies.
            return this.getUserPrivate(nsp.getUserName(), request, uriInfo, sec, false);
        } catch (final NullPointerException npe) {
            logger.fatal("Principal object is null. Cannot Login.");
            builder = Response.status(Status.FORBIDDEN);
            builder.entity(npe.getMessage());
            return builder.build();
        }

    }

    @Override
    public Response handleIncompleteURL(final HttpServletRequest request, final UriInfo uriInfo,
            final SecurityContext sec) {
        // Runs the same checks as getUser, but with an empty string as the user name.
        return this.getUserPrivate("", request, uriInfo, sec, true);
    }

    @Override
    public Response getUserFromUri(final String userName, final HttpServletRequest request, final UriInfo uriInfo,
        final SecurityContext sec) {
        // Handles a user name taken from the URI path, using the same checks and lookup as
        // getUser.
        return getUserPrivate(userName, request, uriInfo, sec, true);
    }
}
