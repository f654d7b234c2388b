package com.sysavio.neptune.usermgmt.service;

/**
 * A user refused by an {@link IUserValidityService}; the localized message is the one shown to the user.
 */
public class UserValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String localizedMessage;

    public UserValidationException(String message, String localizedMessage) {
        super(message);
        this.localizedMessage = localizedMessage;
    }

    @Override
    public String getLocalizedMessage() {
        return localizedMessage;
    }
}
