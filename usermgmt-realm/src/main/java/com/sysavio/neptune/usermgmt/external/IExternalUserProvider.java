/*
 * Reads external users one at a time by key, or as a page with the total count, with or without a
 * filter string.
 */
package com.sysavio.neptune.usermgmt.external;

import com.sysavio.neptune.realm.persist.ExternalUser;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;

/**
 * Reads the users of an external user store.
 */
public interface IExternalUserProvider {

    ExternalUser getUser(String externalKey);

    SearchResult<ExternalUser> getUsers(SearchMetadata searchMetadata);

    SearchResult<ExternalUser> getUsers(String filterCriteria, SearchMetadata searchMetadata);
}
