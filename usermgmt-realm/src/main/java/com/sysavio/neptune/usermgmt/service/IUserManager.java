package com.sysavio.neptune.usermgmt.service;

import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.realm.persist.UserConfigurationMode;
import com.sysavio.neptune.realm.persist.UserKey;
import com.sysavio.neptune.validation.ValidationException;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This interface is for managing Neptune's users.
 */
public interface IUserManager {
    /**
     * Gets all users on this group level.
     *
     * @return list of users
     */
    List<User> getUsers();

    /**
     * Gets a user based upon a user key object.
     *
     * @param key key for the user to retrieve
     * @return the user if exist, null otherwise
     * @throws IllegalArgumentException when the key is null or is empty
     */
    User getUser(UserKey key);

    /**
     * Gets a user based upon a username.
     *
     * @param username of the user to retrieve
     * @return the user if exist, null otherwise
     * @throws IllegalArgumentException when the username is null or is empty
     */
    User getUser(String username);

    /**
     * Gets the list of users with a matching e-mail address.
     *
     * @param email the e-mail address of the user
     * @return the list of users with the specified e-mail address
     * @throws IllegalArgumentException when the e-mail address is null or is empty
     */
    List<User> getUserByEmail(String email);

    /**
     * Gets a user given its external key.
     *
     * @param externalKey the external key
     * @return the user with the external key
     * @throws IllegalArgumentException when the external key is null or is empty
     */
    User getUserByExternalKey(String externalKey);

    /**
     * Gets the users in this group with a matching permission context string.
     *
     * @param permissionContext the permission context
     * @param groupName the name of the group context which the permission context resides
     * @return the list of users with the specified permission context
     * @throws IllegalArgumentException when the permission context is null or is empty
     */
    List<User> getUsersWithPermission(String permissionContext, String groupName);

    /**
     * Creates the given user.
     *
     * @param user user to be created
     * @return the property updated user object if creation, null object otherwise
     * @throws IllegalArgumentException when the user is null or the user already exists
     * @throws ValidationException when the user fails validation.
     */
    User createUser(User user) throws ValidationException;

    /**
     * Updates a user without role validation.
     */
    User updateUserWithoutRoleValidation(User user, boolean oldWillUseCMSPassword) throws ValidationException;

    /**
     * Updates a user.
     *
     * @param user to be updated
     * @return the property updated user object, null otherwise
     * @throws IllegalArgumentException when the user is null or does exist
     * @throws ValidationException when the user fails validation
     */
    User updateUser(User user) throws ValidationException;

    /**
     * Updates a user when password needs to be changed
     *
     * @param user to be updated
     * @return the property updated user object, exception otherwise
     * @throws IllegalArgumentException when the user is null or does exist
     * @throws ValidationException when the user fails validation
     */
    User updateUserWithPassword(User user) throws ValidationException;

    /**
     * Deletes a given user from this group level.
     *
     * @param key the user to delete
     * @return true if deleted, false otherwise
     * @throws IllegalArgumentException when the user is null
     */
    boolean deleteUser(UserKey key);

    /**
     * Deletes the given users
     *
     * @param usersToDelete users to delete
     * @return true if deleted, false otherwise
     * @throws IllegalArgumentException when the user is null
     */
    boolean deleteUsers(UserKey... usersToDelete);

    /**
     * Changes a user's active status
     *
     * @param key the user's key
     * @param active the active status
     * @return updated user
     * @throws IllegalArgumentException when the user is null
     */
    User setActiveStatus(UserKey key, boolean active);

    /**
     * True if the user manager is read only.
     *
     * @return true if the user manager is read only, false otherwise
     */
    @Deprecated
    boolean isReadOnly();

    /**
     * True if the user manager is read only with respect to a particular user.
     *
     * @param user the given user
     * @return true if the user manager is read only with respect to a particular user, false otherwise
     */
    @Deprecated
    boolean isReadOnly(User user);

    /**
     * Get all users that match the given search criteria.
     *
     * @param searchMetadata search criteria for asRootUser.
     * @return search result with records and an estimate of the total resultant size ( equivalent to the SqlService
     * RecordCount, searchEntity method.
     */
    SearchResult<User> getUsers(SearchMetadata searchMetadata);

    /**
     * Get all users that match the given filter criteria and search criteria.
     *
     * @param filterCriteria filter criteria which will be matched on resultant userNames.
     * @param searchMetadata search criteria for asRootUser.
     * @return search result with records and an estimate of the total resultant size ( equivalent to the SqlService
     * RecordCount, searchEntity method.
     */
    SearchResult<User> getUsers(String filterCriteria, SearchMetadata searchMetadata);

    /**
     * Gets the root administrator user name
     *
     * @return the root administrator user name
     */
    String getAdministratorUserName();

    /**
     * Gets the root administrator user
     *
     * @return the root administrator user, null if the user is not in the group
     */
    User getAdministratorUser();

    /**
     * Synchronize a CMS represented user with the external user information.
     *
     * @param key key for the external user to retrieve.
     * @return created or updated CMS user.
     * @throws UserSynchronizationException synchronization of the user fails
     */
    User synchronizeUser(UserKey key) throws UserSynchronizationException;

    /**
     * Gets the user configuration mode
     *
     * @return the user configuration mode
     */
    UserConfigurationMode getUserConfigurationMode();

    /**
     * Gets the users and role sets
     *
     * @param acsRole specifies which rows to return. Default(null or "all") indicates all rows regardless of ACS role values
     * @return the users and role sets
     */
    Map<User, Set<String>> getUsersAndRoleSets(String acsRole);

    /**
     * Creates the given external user.
     *
     * @param user the new User to be created. No password will be used.
     * @return The updated User object, null otherwise.
     * @throws ValidationException when the user fails validation
     */
    User createExternalUser(User user) throws ValidationException;

    /**
     * Updates the external user. No password change allowed.
     *
     * @param user to be modified
     * @return the property updated user object if exist, null object otherwise
     * @throws ValidationException
     * @throws IllegalArgumentException when the user does not exist
     */
    User updateExternalUser(User user) throws ValidationException;

    /**
     * Gets the external users.
     *
     * @return the external users
     */
    List<User> getExternalUsers();

    /**
     * Deletes the given user
     *
     * @param key key for the user to be removed
     * @return return true if at least one row was affected, false otherwise
     */
    boolean deleteExternalUser(UserKey key);
    
    /**
     * update the DateLastUsed value of user 
     * 
     * @param username
     */
    void updateDateLastUsedByUsername(String username) throws SQLException;


}
