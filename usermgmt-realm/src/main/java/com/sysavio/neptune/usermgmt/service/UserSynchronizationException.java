package com.sysavio.neptune.usermgmt.service;

/**
 * A stored user could not be synchronized with its external user.
 */
public class UserSynchronizationException extends Exception {

    private static final long serialVersionUID = 1L;

    public UserSynchronizationException(String message) {
        super(message);
    }
}
