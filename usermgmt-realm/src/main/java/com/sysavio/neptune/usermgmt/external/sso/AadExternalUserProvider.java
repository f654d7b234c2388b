/*
 * Exposes users stored by the user manager as ExternalUser records for the external-user provider
 * contract. getUser looks up one user by external key, the metadata-only getUsers fetches every
 * external user, and the filtered getUsers hands the search to the manager. Every path runs each
 * User through convertToExternalUser, which copies profile fields and uses the external key as the
 * record key. The provider reports a synchronization interval of 0 and no sortable fields.
 */
package com.sysavio.neptune.usermgmt.external.sso;

import com.sysavio.neptune.realm.persist.ExternalUser;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.usermgmt.external.IExternalUserProvider;
import com.sysavio.neptune.usermgmt.service.IUserManager;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class AadExternalUserProvider implements IExternalUserProvider {

    /**
     * Looked up once per instance under the "cms/UserManager/local" name; every query in this
     * class goes through it.
     */
    private final IUserManager userManager = InjectionUtil.injectInstance("cms/UserManager/local", IUserManager.class);
    private static final Logger logger = Logger.getLogger(AadExternalUserProvider.class);

    /**
     * Whitespace-only keys count as blank, so "  " throws. An unknown key still returns an empty
     * ExternalUser, never null.
     */
    public ExternalUser getUser(String externalKey) {
        if (externalKey == null || externalKey.trim().isEmpty()) {
            throw new IllegalArgumentException("externalKey cannot be blank.");
        }
        User user = this.userManager.getUserByExternalKey(externalKey);
        logger.debug("getUser user - " + user + " - external key - " + externalKey);
        return convertToExternalUser(user);
    }

    /**
     * Never returns null: a null user gives an ExternalUser with no fields set. The record key
     * comes from the external key, not the user name.
     */
    private ExternalUser convertToExternalUser(User user) {
        ExternalUser externalUser = new ExternalUser();
        if (user != null) {
            externalUser.setUserName(user.getUserName());
            externalUser.setDepartment(user.getDepartment());
            externalUser.setEmail(user.getEmail());
            externalUser.setEmployeeId(user.getEmployeeId());
            externalUser.setExtension(user.getExtension());
            externalUser.setFirstName(user.getFirstName());
            externalUser.setLastName(user.getLastName());
            externalUser.setLocation(user.getLocation());
            externalUser.setPhone(user.getPhone());
            externalUser.setKey(user.getExternalKey());
        }
        logger.debug("convertToExternalUser - " + externalUser);
        return externalUser;
    }

    /**
     * Keeps record order and passes the count through unchanged, so the count can differ from the
     * list size when the source count is an estimate. The users argument itself must not be null.
     */
    public SearchResult<ExternalUser> convertToExternalUsers(SearchResult<User> users) {
        List<User> userList = users.getRecords();
        List<ExternalUser> externalUserList = new ArrayList<ExternalUser>();
        for (User user : userList) {
            externalUserList.add(convertToExternalUser(user));
        }
        return new SearchResult<ExternalUser>(externalUserList, users.getCount());
    }

    /**
     * The metadata is only checked and logged, so no paging or filtering is applied. The count
     * equals the number of records, e.g. 3 external users gives a count of 3.
     */
    public SearchResult<ExternalUser> getUsers(SearchMetadata searchMetadata) {
        if (searchMetadata == null) {
            throw new IllegalArgumentException("searchMetadata cannot be null.");
        }
        logger.debug("getUsers searchMetadata - " + searchMetadata);

        if (null == this.userManager) {
            logger.info("User manager is null");
        }
        List<User> userList = this.userManager.getExternalUsers();
        logger.debug("getExternalUsers Users count from manager - " + userList.size());

        SearchResult<User> users = new SearchResult<User>(userList, userList.size());
        logger.debug("getExternalUsers Search Results Users count - " + users.getCount());
        SearchResult<ExternalUser> externalUsers = convertToExternalUsers(users);
        logger.debug("getUsers externalUsers count - " + externalUsers.getCount());

        return externalUsers;

    }

    /**
     * Both arguments are checked before the manager is called, and the manager's count is kept as
     * is.
     */
    public SearchResult<ExternalUser> getUsers(String filterCriteria, SearchMetadata searchMetadata) {
        if (filterCriteria == null || filterCriteria.trim().isEmpty()) {
            throw new IllegalArgumentException("filterCriteria cannot be blank.");
        }
        if (searchMetadata == null) {
            throw new IllegalArgumentException("searchMetadata cannot be null.");
        }
        logger.debug("getUsers filterCriteria - " + filterCriteria + " - searchMetadata - " + searchMetadata);

        SearchResult<User> users = this.userManager.getUsers(filterCriteria, searchMetadata);
        logger.debug("getUsers Search Results Users count - " + users.getCount());
        SearchResult<ExternalUser> externalUsers = convertToExternalUsers(users);
        logger.debug("getUsers externalUsers count - " + externalUsers.getCount());

        return externalUsers;
    }

    /**
     * Returns 0 on every call.
     */
    public long getSynchronizationInterval() {
        return 0;
    }

    /**
     * No field is reported as sortable, whatever name is passed.
     */
    public boolean canSortField(String fieldName) {
        return false;
    }

}
