package com.sysavio.neptune.usermgmt.service;

import com.sysavio.neptune.realm.persist.User;

/**
 * A further check of a user that is created or updated; implementations are found with java.util.ServiceLoader.
 */
public interface IUserValidityService {

    void validate(User user) throws UserValidationException;
}
