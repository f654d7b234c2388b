/*
 * Reads, creates, updates and deletes realm users through a JPA entity manager and named queries,
 * and pulls profile data for external users from the Azure AD user provider. Every create and
 * update runs the matching validator check first and then goes through save, which uses its flag
 * to decide whether the incoming password is digested or the stored one kept, resolves roles to
 * stored entities, and persists or merges. Updates need the user to exist: getPersistedUser loads
 * the stored copy that both validation and save compare against. Lookups by name, email, external
 * key or permission reject null or blank arguments through required.
 */
package com.sysavio.neptune.usermgmt.ejb;

import com.sysavio.neptune.realm.persist.ExternalUser;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.realm.persist.UserConfigurationMode;
import com.sysavio.neptune.realm.persist.UserKey;
import com.sysavio.neptune.realm.search.EntitySearchService;
import com.sysavio.neptune.usermgmt.external.UserConfigurationFactory;
import com.sysavio.neptune.usermgmt.external.sso.AadUserConfigurationFactory;
import com.sysavio.neptune.usermgmt.service.IUserManager;
import com.sysavio.neptune.usermgmt.service.UserSynchronizationException;
import com.sysavio.neptune.validation.ValidationException;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.ejb.Local;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Logger;

/**
 * Manages the users of the realm (unit NeptuneRealm), found as cms/UserManager/local. Created and updated users are
 * validated by {@link UserValidator}; passwords are stored as their SHA digest. The user configuration mode is the
 * one of the Azure AD configuration: external users with an external key beside the internal ones.
 */
@Stateless(name = "UserManager")
@Local(IUserManager.class)
public class UserManager implements IUserManager {

    private static final Logger logger = Logger.getLogger(UserManager.class);

    // the administrator of the shipped realm data
    private static final String ADMINISTRATOR_USER_NAME = "admin";

    @PersistenceContext(unitName = "NeptuneRealm")
    private EntityManager entityManager;

    @Resource
    private SessionContext sessionContext;

    private final UserValidator validator = new UserValidator(this);
    /**
     * Fixes the configuration mode and the external user provider to the Azure AD ones for every
     * call.
     */
    private final UserConfigurationFactory configurationFactory = new AadUserConfigurationFactory();
    private final EntitySearchService<User> searchService = new EntitySearchService<User>(User.class, "id");

    public List<User> getUsers() {
        return entityManager.createNamedQuery("User.FindAll", User.class).getResultList();
    }

    public User getUser(UserKey key) {
        // A null key or id is rejected; a key with no stored user returns null, as
        // EntityManager.find does.
        if (key == null || key.getId() == null) {
            throw new IllegalArgumentException("key cannot be empty.");
        }
        return entityManager.find(User.class, key.getId());
    }

    public User getUser(String username) {
        // Returns the first match, or null when none; a null or blank name throws
        // IllegalArgumentException.
        return findFirst("User.FindByUserName", "userName", username);
    }

    public List<User> getUserByEmail(String email) {
        // Unlike the name lookup, every user sharing the email is returned.
        return entityManager.createNamedQuery("User.FindByEmail", User.class).setParameter("email", required(email))
                .getResultList();
    }

    public User getUserByExternalKey(String externalKey) {
        return findFirst("User.FindByExternalKey", "externalKey", externalKey);
    }

    /**
     * The realm has one group: the users holding the permission MODULENAME_PERMISSIONNAME.
     */
    public List<User> getUsersWithPermission(String permissionContext, String groupName) {
        // Only permissionContext is bound to the query.
        return entityManager.createNamedQuery("User.FindByPermission", User.class)
                .setParameter("permission", required(permissionContext)).getResultList();
    }

    public User createUser(User user) throws ValidationException {
        // Validation throws before anything is stored; save then digests the password and
        // persists, as there is no stored user.
        validator.validateUser(user);
        return save(user, null, true);
    }

    public User updateUserWithoutRoleValidation(User user, boolean oldWillUseCMSPassword) throws ValidationException {
        User persistedUser = getPersistedUser(user);
        // The caller's flag decides both how the profile is validated and whether save digests the
        // given password; false keeps the stored one.
        validator.validateUserProfile(user, persistedUser, oldWillUseCMSPassword);
        return save(user, persistedUser, oldWillUseCMSPassword);
    }

    public User updateUser(User user) throws ValidationException {
        User persistedUser = getPersistedUser(user);
        // save gets false, so any password on the incoming user is replaced by the stored digest.
        validator.validateUserWithoutPassword(user, persistedUser);
        return save(user, persistedUser, false);
    }

    public User updateUserWithPassword(User user) throws ValidationException {
        User persistedUser = getPersistedUser(user);
        validator.validateUser(user, persistedUser);
        return save(user, persistedUser, true);
    }

    public boolean deleteUser(UserKey key) {
        User user = getUser(key);
        // A missing user yields false instead of an exception; a null key still throws from
        // getUser.
        if (user != null) {
            entityManager.remove(user);
        }
        return user != null;
    }

    public boolean deleteUsers(UserKey... usersToDelete) {
        boolean deleted = true;
        for (UserKey key : usersToDelete) {
            // deleteUser is called first so every key is tried even after a failure: for keys
            // [missing, existing] the result is false and the existing user is still removed.
            deleted = deleteUser(key) && deleted;
        }
        return deleted;
    }

    public User setActiveStatus(UserKey key, boolean active) {
        User user = getUser(key);
        if (user != null) {
            // The user is managed after find, so the change is written when the container's
            // transaction commits.
            user.setActive(active);
        }
        return user;
    }

    @Deprecated
    public boolean isReadOnly() {
        return false;
    }

    @Deprecated
    public boolean isReadOnly(User user) {
        return false;
    }

    public SearchResult<User> getUsers(SearchMetadata searchMetadata) {
        return searchService.getSearchResult(entityManager, "u", null, null, searchMetadata);
    }

    public SearchResult<User> getUsers(String filterCriteria, SearchMetadata searchMetadata) {
        // The filter is lowercased and wrapped in wildcards against the lowercased name: "Ad"
        // becomes "%ad%" and matches "admin".
        return searchService.getSearchResult(entityManager, "u", "LOWER(u.userName) LIKE :filter",
                Collections.<String, Object>singletonMap("filter", "%" + filterCriteria.toLowerCase() + "%"), searchMetadata);
    }

    public String getAdministratorUserName() {
        return ADMINISTRATOR_USER_NAME;
    }

    public User getAdministratorUser() {
        // Looks up the user named "admin"; returns null when no such user is stored.
        return getUser(getAdministratorUserName());
    }

    /**
     * Copies the external user provider's record of the user's external key into the user.
     */
    public User synchronizeUser(UserKey key) throws UserSynchronizationException {
        User user = getUser(key);
        // Users without an external key have nothing to pull from the provider, so they are
        // refused like missing users.
        if (user == null || user.getExternalKey() == null) {
            throw new UserSynchronizationException("No external user to synchronize for user id " + key.getId());
        }
        // A new provider is created on each call.
        ExternalUser externalUser = configurationFactory.createExternalUserProvider().getUser(user.getExternalKey());
        user.setDepartment(externalUser.getDepartment());
        user.setEmail(externalUser.getEmail());
        user.setEmployeeId(externalUser.getEmployeeId());
        user.setExtension(externalUser.getExtension());
        user.setFirstName(externalUser.getFirstName());
        user.setLastName(externalUser.getLastName());
        user.setLocation(externalUser.getLocation());
        user.setPhone(externalUser.getPhone());
        // The copied fields land on a managed entity and are written at commit; the sync date
        // records the time of this copy.
        user.setSyncDate(new Date());
        return user;
    }

    public UserConfigurationMode getUserConfigurationMode() {
        return configurationFactory.getUserConfigurationMode();
    }

    /**
     * The users with their permissions as MODULENAME_PERMISSIONNAME; an acsRole other than null or "all" keeps the
     * users holding the role of that name.
     */
    public Map<User, Set<String>> getUsersAndRoleSets(String acsRole) {
        Map<User, Set<String>> usersAndRoleSets = new HashMap<User, Set<String>>();
        for (User user : getUsers()) {
            Set<String> roleSet = new HashSet<String>();
            // No filter, or "all" in any case, selects every user; otherwise a user is selected
            // once any role name equals acsRole exactly.
            boolean selected = acsRole == null || "all".equalsIgnoreCase(acsRole);
            for (Role role : user.getRoles()) {
                selected |= role.getName().equals(acsRole);
                // Permissions from all of the user's roles are collected, not only the matching
                // role: a user with roles viewer and editor queried for "editor" gets the
                // module_permission names of both roles.
                role.getPermissions().forEach(p -> roleSet.add(p.getModule().getName() + "_" + p.getName()));
            }
            if (selected) {
                usersAndRoleSets.put(user, roleSet);
            }
        }
        return usersAndRoleSets;
    }

    public User createExternalUser(User user) throws ValidationException {
        // The flag is set before validation, so validateExternalUser receives a user already
        // marked external.
        user.setExternallyAuthenticated(true);
        validator.validateExternalUser(user);
        // Any given password is dropped; with false and no stored user, save leaves it null.
        user.setPassword(null);
        return save(user, null, false);
    }

    public User updateExternalUser(User user) throws ValidationException {
        User persistedUser = getPersistedUser(user);
        // save gets false, so the stored password replaces whatever the caller sent.
        user.setExternallyAuthenticated(true);
        validator.validateUserProfile(user, persistedUser, false);
        return save(user, persistedUser, false);
    }

    public List<User> getExternalUsers() {
        return entityManager.createNamedQuery("User.FindExternal", User.class).getResultList();
    }

    public boolean deleteExternalUser(UserKey key) {
        return deleteUser(key);
    }

    public void updateDateLastUsedByUsername(String username) {
        // A bulk JPQL update; users already loaded in this persistence context keep their old
        // last-used date.
        entityManager.createNamedQuery("User.UpdateDateLastUsed").setParameter("date", new Date())
                .setParameter("userName", username).executeUpdate();
    }

    /**
     * The login name of the caller.
     */
    public String getCurrentUser() {
        return sessionContext.getCallerPrincipal().getName();
    }

    /**
     * Replaces the user's roles, which may carry only their ids, with the stored roles.
     */
    public void updateUserRoles(User user) {
        Set<Role> roles = new HashSet<Role>();
        for (Role role : user.getRoles()) {
            // Each role is looked up by id, so the user ends up holding managed Role entities
            // instead of the partial ones passed in.
            roles.add(entityManager.find(Role.class, role.getId()));
        }
        user.setRoles(roles);
    }

    /**
     * Stores a created (no persisted user) or updated user; a new password is stored as its digest, else the stored
     * password is kept.
     */
    private User save(User user, User persistedUser, boolean newPassword) {
        // A null password falls to the else branch, so an update keeps the stored digest and a
        // create stores no password.
        if (newPassword && user.getPassword() != null) {
            // The plain password never reaches the entity manager: it is replaced by its digest
            // and the change date is set to now.
            user.setPassword(DigestUtil.digest(user.getPassword(), "SHA"));
            user.setPasswordModifiedDate(new Date());
        } else if (persistedUser != null) {
            user.setPassword(persistedUser.getPassword());
            user.setPasswordModifiedDate(persistedUser.getPasswordModifiedDate());
        }
        // Roles are resolved before persist or merge so the stored user refers to existing role
        // rows.
        updateUserRoles(user);
        if (persistedUser == null) {
            entityManager.persist(user);
            logger.info("Created user " + user.getUserName());
            return user;
        }
        // merge returns the managed copy while the argument stays detached, so callers must use
        // the returned user.
        return entityManager.merge(user);
    }

    private User getPersistedUser(User user) {
        // A user without id counts as missing instead of being passed to find, which rejects a
        // null key.
        User persistedUser = user.getId() == null ? null : entityManager.find(User.class, user.getId());
        if (persistedUser == null) {
            throw new IllegalArgumentException("User does not exist: " + user.getUserName());
        }
        return persistedUser;
    }

    private User findFirst(String queryName, String parameter, String value) {
        List<User> users = entityManager.createNamedQuery(queryName, User.class).setParameter(parameter, required(value))
                .getResultList();
        // When several users match, the first in query result order is returned.
        return users.isEmpty() ? null : users.get(0);
    }

    private static String required(String value) {
        // Whitespace-only values count as empty: " " throws just as null does.
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException("value cannot be empty.");
        }
        return value;
    }
}
