/*
 * Exercises the cms user manager and the REST authorization module against the shipped users and
 * roles. Each test builds realm objects through CmsServer's create and call helpers, with roles
 * that carry only the id of the shipped services role. It sends them to the user manager and reads
 * the result back through the manager, the authorization module or the external user provider.
 * Refusals are checked by exception class name and localized message.
 */
package com.ericsson.neptune.cms;

import static com.ericsson.neptune.cms.CmsServer.asUser;
import static com.ericsson.neptune.cms.CmsServer.bean;
import static com.ericsson.neptune.cms.CmsServer.call;
import static com.ericsson.neptune.cms.CmsServer.create;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The user management of cms (UserManager with its validation, the Azure AD external user provider) and the JDBC
 * reads of the REST authorization module, on the shipped realm data.
 */
public class UsersIT
{
    /**
     * Package prefix of the realm entity classes (User, Role, SearchMetadata) that are created by
     * name.
     */
    private static final String PERSIST = "com.sysavio.neptune.realm.persist.";

    /**
     * The bean is looked up again on every call instead of being cached in a field.
     */
    private static Object users() throws Exception
    {
        return bean("cms/UserManager/local", "com.sysavio.neptune.usermgmt.service.IUserManager");
    }

    private static Object authorization() throws Exception
    {
        return create("com.ericsson.neptune.rest.authorization.AuthorizationModule");
    }

    /**
     * Builds a user that is not yet saved; with no roles the set is empty, which createUser
     * refuses, and a null password is used for external users.
     */
    private static Object user(String userName, String password, Object... roles) throws Exception
    {
        Object user = create(PERSIST + "User");
        call(user, "setUserName", userName);
        call(user, "setPassword", password);
        call(user, "setFirstName", "First");
        call(user, "setLastName", "Last");
        call(user, "setEmail", "user@localhost");
        call(user, "setActive", true);
        call(user, "setRoles", new HashSet<>(Arrays.asList(roles)));
        return user;
    }

    /** The role of the shipped user services as a caller sends it: only its id. */
    private static Object servicesRole() throws Exception
    {
        Object role = create(PERSIST + "Role");
        // Takes the first role of the shipped user services; this throws if that user has no
        // roles.
        Object shipped = ((Collection<?>) call(call(users(), "getUser", "services"), "getRoles")).iterator().next();
        call(role, "setId", call(shipped, "getId"));
        return role;
    }

    private static Set<String> roleNames(Object user) throws Exception
    {
        // A sorted set of names, so the result can be compared directly with a singleton set.
        Set<String> names = new TreeSet<>();
        for (Object role : (Collection<?>) call(user, "getRoles"))
        {
            names.add((String) call(role, "getName"));
        }
        return names;
    }

    private static void assertRefused(String method, Object user, String localizedMessage) throws Exception
    {
        try
        {
            call(users(), method, user);
            // fail throws an AssertionError, which is not an Exception, so it escapes the catch
            // below instead of passing as a refusal.
            fail(method + " accepted the user");
        }
        catch (Exception e)
        {
            // The simple class name is compared because the exception class is not on the test's
            // classpath as a type.
            assertEquals("ValidationException", e.getClass().getSimpleName());
            assertEquals(localizedMessage, e.getLocalizedMessage());
        }
    }

    @Test
    public void validUserIsCreatedAndReadBackWithItsRoles() throws Exception
    {
        call(users(), "createUser", user("editor", "secret123", servicesRole()));
        Object read = call(users(), "getUser", "editor");
        assertEquals(Collections.singleton("Services"), roleNames(read));
        // The stored password is a fixed value that differs from the plain text given, while the
        // check below accepts the plain text.
        assertEquals("f263f3dd2b8608a5daa81d61f00475f725600217", call(read, "getPassword"));
        call(authorization(), "validateUserPassword", "editor", "secret123");
    }

    @Test
    public void invalidUsersAreRefusedWithLocalizedMessages() throws Exception
    {
        assertRefused("createUser", user("ab", "secret123", servicesRole()), "User name must have 3 to 16 characters.");
        // Several problems with one user are reported together in one message, joined by "; ".
        assertRefused("createUser", user("weakling", "secret", servicesRole()),
                "Password must have at least 8 characters.; Password must contain a digit.");
        assertRefused("createUser", user("roleless", "secret123"), "A user must have at least one role.");
        // The user name of the shipped user services is taken, so this user is refused as a
        // duplicate.
        assertRefused("createUser", user("services", "secret123", servicesRole()), "A user with this user name already exists.");
    }

    @Test
    public void administratorRolesCannotBeChanged() throws Exception
    {
        Object admin = call(users(), "getAdministratorUser");
        // Only the copy read here is changed; the assertion at the end shows the stored admin
        // keeps its role.
        call(admin, "setRoles", Collections.singleton(servicesRole()));
        // Outside the admin user's context any edit of admin is refused before its roles are
        // looked at.
        assertRefused("updateUser", admin, "Only the user admin can edit the user admin.");
        asUser("admin", () -> {
            assertRefused("updateUser", admin, "The roles of the user admin cannot be changed.");
            return null;
        });
        assertEquals(Collections.singleton("Administrator"), roleNames(call(users(), "getUser", "admin")));
    }

    @Test
    public void externalUserIsFoundByItsKeyAndListedWithPaging() throws Exception
    {
        for (String name : new String[] { "one", "two", "three" })
        {
            // External users are created without a password and are later found by their external
            // key.
            Object user = user("ext." + name + "@example.onmicrosoft.com", null, servicesRole());
            call(user, "setExternalKey", "key-" + name);
            call(users(), "createExternalUser", user);
        }
        Object provider = call(create("com.sysavio.neptune.usermgmt.external.sso.AadUserConfigurationFactory"), "createExternalUserProvider");
        assertEquals("ext.two@example.onmicrosoft.com", call(call(provider, "getUser", "key-two"), "getUserName"));
        // An unknown key still gives a user object, whose key is null, so the call chain does not
        // fail.
        assertEquals(null, call(call(provider, "getUser", "no-such-key"), "getKey"));

        // The upper-case prefix still matches the lower-case names. With 1 and 2, the page holds
        // the second and third users created (key-two, key-three), in creation order, while the
        // count gives all three matches.
        Object page = call(provider, "getUsers", "EXT.", create(PERSIST + "SearchMetadata", 1, 2));
        assertEquals(3L, call(page, "getCount"));
        List<Object> keys = new ArrayList<>();
        for (Object record : (List<?>) call(page, "getRecords"))
        {
            keys.add(call(record, "getKey"));
        }
        assertEquals(Arrays.asList("key-two", "key-three"), keys);
    }

    @Test
    public void authorizationModuleReadsTheRolesOfUsers() throws Exception
    {
        // the component synchronization that runs beside the tests may have granted admin the modules of components
        assertTrue(((Set<?>) call(authorization(), "getRoles", "admin")).containsAll(Arrays.asList("SettingsManagement_Modify",
                "SettingsManagement_View", "UserManagement_Create", "UserManagement_Delete", "UserManagement_Modify", "UserManagement_View",
                "Users_Modify", "Users_View")));
        // An unknown user gives empty results instead of an error.
        assertEquals(Collections.emptySet(), call(authorization(), "getRoles", "nobody"));
        assertEquals(Collections.emptyMap(), call(authorization(), "getUsersAndRoleSets", "nobody"));
    }
}
