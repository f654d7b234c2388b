package com.sysavio.neptune.usermgmt.ejb;

import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.realm.persist.UserConfigurationMode;
import com.sysavio.neptune.usermgmt.service.IUserValidityService;
import com.sysavio.neptune.usermgmt.service.UserValidationException;
import com.sysavio.neptune.validation.ValidationException;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

/**
 * Validate user object. If there are any validation errors, a {@code ValidationException} exception is thrown.
 * 
 */

class UserValidator {

    private final UserManager userManager;

    UserValidator(UserManager userManager) {
        this.userManager = userManager;
    }

    //User name minimum and maximum length
    private static final int USERNAME_MIN_LENGTH = 3;
    private static final int USERNAME_MAX_LENGTH = 16;

    //Password minimum length
    private static final int PASSWORD_MIN_LENGTH = 8;

    //Alphabet pattern
    private static final String ALPHABET_PATTERN = "(.*)([a-zA-Z]+)(.*)";

    //Number pattern
    private static final String NUMERIC_PATTERN = "(.*)([0-9]+)(.*)";

    /**
     * Validate user input for creating user.
     * 
     * @param user
     *            user data
     * @throws ValidationException
     *             throw an exception which contains all failed validations.
     */
    void validateUser(User user) throws ValidationException {
        validate(user, null, true);
    }

    /**
     * Validate user input for editing user.
     * 
     * @param user
     *            a {@code User} instance which contains data to be updated.
     * @param persistedUser
     *            a {@code User} instance which contains data stored in system
     * @throws ValidationException
     *             throw an exception which contains all failed validations.
     */
    void validateUser(User user, User persistedUser) throws ValidationException {
        validate(user, persistedUser, true);
    }

    /**
     * Validate user input without password.
     * 
     * @param user
     *            a {@code User} instance that has changes for updating
     * @param persistedUser
     *            a {@code User} instance retrieved from persistent storage
     * @throws ValidationException
     *             throw an exception which contains all failed validations.
     */
    void validateUserWithoutPassword(User user, User persistedUser) throws ValidationException {
        validate(user, persistedUser, false);
    }

    /**
     * Validate external user.
     * 
     * This method doesn't do all validations; it only validates attributes that are used by external user.
     * 
     * @param user
     *            user data
     * @throws ValidationException
     *             throw an exception which contains all failed validations.
     */
    public void validateExternalUser(User user) throws ValidationException {
        List<String> validationMessages = new ArrayList<>(10);
        List<String> localizedMessages = new ArrayList<>();

        validateUserName(user, null, validationMessages, localizedMessages);
        validateFirstName(user, validationMessages, localizedMessages);
        validateLastName(user, validationMessages, localizedMessages);
        validateActiveStatus(user, null, validationMessages, localizedMessages);
        validateEmail(user, validationMessages, localizedMessages);

        if (!validationMessages.isEmpty()) {
            throw new ValidationException(validationMessages, localizedMessages);
        }
    }

    /**
     * Validate user attributes.
     * 
     * @param user
     *            user data
     * @param persistedUser
     *            user data stored in system
     * @param validatePassword
     *            flag to indicate whether password needs to be validated
     * @throws ValidationException
     *             throw an exception which contains all failed validations.
     */
    private void validate(User user, User persistedUser, boolean validatePassword) throws ValidationException {
        List<String> validationMessages = new ArrayList<>();
        List<String> localizedMessages = new ArrayList<>();

        validateExternalKey(user, persistedUser);

        validateUserEditor(user, persistedUser);

        validateUserName(user, persistedUser, validationMessages, localizedMessages);

        if (validatePassword) {
            validatePassword(user, persistedUser, validationMessages, localizedMessages);
        }

        validateRoles(user, persistedUser, validationMessages, localizedMessages);

        validateFirstName(user, validationMessages, localizedMessages);

        validateLastName(user, validationMessages, localizedMessages);

        validateActiveStatus(user, persistedUser, validationMessages, localizedMessages);

        validateEmail(user, validationMessages, localizedMessages);

        if (validationMessages.isEmpty()) {
            // the rest validation will be done by other services which implement IUserValidityService interface.
            // If other validation already failed, skip following validations.
            validateWithUserValidityService(user, validationMessages, localizedMessages);
        }

        if (!validationMessages.isEmpty()) {
            throw new ValidationException(validationMessages, localizedMessages);
        }
    }

    /**
     * Validate user profile.
     * 
     * @param user
     *            user data
     * @param persistedUser
     *            user data stored in system
     * @param validatePassword
     *            flag to indicate whether to validate password
     * @throws ValidationException
     *             throw an exception which contains all failed validations.
     */
    public void validateUserProfile(User user, User persistedUser, boolean validatePassword)
            throws ValidationException {
        List<String> validationMessages = new ArrayList<>();
        List<String> localizedMessages = new ArrayList<>();

        if (validatePassword) {
            validatePassword(user, persistedUser, validationMessages, localizedMessages);
        }
        validateExternalKey(user, persistedUser);
        validateFirstName(user, validationMessages, localizedMessages);
        validateLastName(user, validationMessages, localizedMessages);
        validateActiveStatus(user, persistedUser, validationMessages, localizedMessages);
        validateEmail(user, validationMessages, localizedMessages);

        if (!validationMessages.isEmpty()) {
            throw new ValidationException(validationMessages, localizedMessages);
        }
    }

    /**
     * Validate external key.
     * 
     * This method only validates the external key in user profile.
     * 
     * @param user
     *            user data
     * @param persistedUser
     *            user data stored in system
     * @throws ValidationException
     *             throw an exception which contains only one failed validation message.
     */
    private void validateExternalKey(User user, User persistedUser) throws ValidationException {
        String externalKey = user.getExternalKey();

        // external key cannot be changed after creating user
        if (persistedUser != null) {
            if (isEqual(externalKey, persistedUser.getExternalKey()) == false) {
                throw ValidatorLocalizedUtil.generateValidateException("externalKeyChangeError");
            }
        }

        // external key can be set only for External authentication
        // and never for the admin user
        else if (externalKey != null) {
            UserConfigurationMode mode = userManager.getUserConfigurationMode();

            if (UserConfigurationMode.External.equals(mode) == false || isAdminUser(user, persistedUser)) {
                throw ValidatorLocalizedUtil.generateValidateException("externalKeySetError");
            }

            // check if external key exists
            User existingUser = userManager.getUserByExternalKey(externalKey);

            if (existingUser != null && existingUser.equals(user) == false) {
                throw ValidatorLocalizedUtil.generateValidateException("externalKeyExists");
            }
        }

        if (externalKey != null) {
            user.setExternallyAuthenticated(true);
        }
    }

    /**
     * Validate current user editing another user.
     * 
     * @param user
     *            user data
     * @param persistedUser
     *            user data stored in system
     * @throws ValidationException
     *             throw an exception which contains only one failed validation message.
     */
    private void validateUserEditor(User user, User persistedUser) throws ValidationException {
        String currentUser = userManager.getCurrentUser();

        if (isAdminUser(user, persistedUser)) {
            String adminUserName = userManager.getAdministratorUserName();

            if (adminUserName.equals(currentUser) == false) {
                throw ValidatorLocalizedUtil.generateValidateException("userEditError", new String[] { adminUserName });
            }
        }
    }

    /**
     * Validate user name.
     * 
     * @param user
     *            user data
     * @param persistedUser
     *            user data stored in system
     * @param messages
     *            the non-localized collection of messages
     * @param localizedMessages
     *            the localized collection of messages
     */
    private void validateUserName(User user, User persistedUser, List<String> messages,
            List<String> localizedMessages) {
        String userName = user.getUserName();

        // user name cannot be changed
        if (persistedUser != null) {
            if (isEqual(persistedUser.getUserName(), userName) == false) {
                ValidatorLocalizedUtil.cacheExceptionMessages("userNameChangeError", messages, localizedMessages);
            }
        }

        else {
            // user name shouldn't be blank
            if (isBlank(userName)) {
                ValidatorLocalizedUtil.cacheExceptionMessages("userNameIsRequered", messages, localizedMessages);
            } else {
                // validate user name length
                if (user.isExternallyAuthenticated() == false) { // skip for external user
                    int length = userName.length();

                    if (length < USERNAME_MIN_LENGTH || length > USERNAME_MAX_LENGTH) {
                        Object[] args = { USERNAME_MIN_LENGTH, USERNAME_MAX_LENGTH };

                        ValidatorLocalizedUtil.cacheExceptionMessages("userNameLengthError", messages,
                                localizedMessages, args);
                        return;
                    }
                }

                // check if user name exists
                User existingUser = userManager.getUser(userName);

                if (existingUser != null && existingUser.equals(user) == false) {
                    ValidatorLocalizedUtil.cacheExceptionMessages("userNameExists", messages, localizedMessages);
                }
            }
        }
    }

    /**
     * Validate user password.
     * 
     * @param user
     *            user data
     * @param persistedUser
     *            user data stored in system
     * @param messages
     *            messages
     * @param localizedMessages
     *            localized messages
     */
    private void validatePassword(User user, User persistedUser, List<String> messages, List<String> localizedMessages) {
        String password = user.getPassword();

        // password shouldn't be set for external authenticated user
        if (user.isExternallyAuthenticated()) {
            if (password != null) {
                ValidatorLocalizedUtil.cacheExceptionMessages("passwordSetError", messages, localizedMessages);
            }
        } else {
            // password shouldn't be blank
            if (isBlank(password)) {
                ValidatorLocalizedUtil.cacheExceptionMessages("passwordIsRequired", messages, localizedMessages);
            } else {

                // password length must be 8 characters or more
                int length = password.length();

                if (length < PASSWORD_MIN_LENGTH) {
                    Object[] arguments = { PASSWORD_MIN_LENGTH };

                    ValidatorLocalizedUtil.cacheExceptionMessages("passwordLengthError", messages, localizedMessages,
                            arguments);
                }

                // password must contain alphabet
                boolean hasAlphabet = password.matches(ALPHABET_PATTERN);

                if (!hasAlphabet) {
                    ValidatorLocalizedUtil.cacheExceptionMessages("passwordContainAlphabet", messages,
                            localizedMessages);
                }

                // password must contain digit
                boolean hasDigit = password.matches(NUMERIC_PATTERN);

                if (!hasDigit) {
                    ValidatorLocalizedUtil.cacheExceptionMessages("passwordContainDigit", messages, localizedMessages);
                }

                // user name cannot be the same as password
                String userName = user.getUserName();
                if (password.equalsIgnoreCase(userName)) {
                    ValidatorLocalizedUtil.cacheExceptionMessages("userNamePasswordSameError", messages,
                            localizedMessages);
                }

                // check that the new password is not the same as the existing one
                isPasswordSameAsCurrent(user, persistedUser, messages, localizedMessages);
            }
        }
    }

    /**
     * Validate user password to determine if the new password matches the original password.
     * 
     * @param user
     *            user data
     * @param persistedUser
     *            user data stored in system
     * @param messages
     *            messages
     * @param localizedMessages
     *            localized messages
     */
    private void isPasswordSameAsCurrent(User user, User persistedUser, List<String> messages,
            List<String> localizedMessages) {
        String encryptedPassword = DigestUtil.digest(user.getPassword(), "SHA");

        if (persistedUser != null) {
            if (encryptedPassword.equals(persistedUser.getPassword())) {
                ValidatorLocalizedUtil.cacheExceptionMessages("passwordSameAsOriginalError", messages,
                        localizedMessages);
            }
        }
    }

    /**
     * Validate roles.
     * 
     * @param user
     *            user data
     * @param persistedUser
     *            user data stored in system
     * @param messages
     *            messages
     * @param localizedMessages
     *            localized messages
     */
    private void validateRoles(User user, User persistedUser, List<String> messages, List<String> localizedMessages) {
        Set<Role> roles = user.getRoles();

        // a user must have at least one role
        if (roles == null || roles.isEmpty()) {
            ValidatorLocalizedUtil.cacheExceptionMessages("userRoleError", messages, localizedMessages);
        }

        // Admin role cannot be changed
        else if (persistedUser != null && isAdminUser(user, persistedUser)) {
            Set<Role> persistedRoles = persistedUser.getRoles();
            String userName = persistedUser.getUserName();

            if (roles.containsAll(persistedRoles) == false || persistedRoles.containsAll(roles) == false) {
                ValidatorLocalizedUtil.cacheExceptionMessages("rolesChangeError", messages, localizedMessages,
                        new String[] { userName });
            }
        }
    }

    /**
     * Validate first name.
     * 
     * @param user
     *            user data
     * @param messages
     *            the non-localized collection of messages
     * @param localizedMessages
     *            the localized collection of messages
     */
    private void validateFirstName(User user, List<String> messages, List<String> localizedMessages) {
        String firstName = user.getFirstName();

        // external user may have empty first name
        if (user.getExternalKey() == null) {
            if (isBlank(firstName)) {
                ValidatorLocalizedUtil.cacheExceptionMessages("firstNameIsRequired", messages, localizedMessages);
            }
        }
    }

    /**
     * Validate last name.
     * 
     * @param user
     *            user data
     * @param messages
     *            the non-localized collection of messages
     * @param localizedMessages
     *            the localized collection of messages
     */
    private void validateLastName(User user, List<String> messages, List<String> localizedMessages) {
        String lastName = user.getLastName();

        // external user may have empty last name
        if (user.getExternalKey() == null) {
            if (isBlank(lastName)) {
                ValidatorLocalizedUtil.cacheExceptionMessages("lastNameIsRequired", messages, localizedMessages);
            }
        }
    }

    /**
     * Validate active status.
     * 
     * @param user
     *            user data
     * @param persistedUser
     *            user data stored in system
     * @param messages
     *            the non-localized collection of messages
     * @param localizedMessages
     *            the localized collection of messages
     */
    private void validateActiveStatus(User user, User persistedUser, List<String> messages,
            List<String> localizedMessages) {
        boolean active = user.isActive();

        // admin user cannot be disabled
        if (isAdminUser(user, persistedUser) && !active) {
            String adminUserName = userManager.getAdministratorUserName();

            ValidatorLocalizedUtil.cacheExceptionMessages("activeStatusSetError", messages, localizedMessages,
                    new String[] { adminUserName });
        }
    }

    /**
     * Validate email.
     * 
     * @param user
     *            user data
     * @param messages
     *            the non-localized collection of messages
     * @param localizedMessages
     *            the localized collection of messages
     */
    private void validateEmail(User user, List<String> messages, List<String> localizedMessages) {
        String email = user.getEmail();

        // external user may have empty email
        if (user.getExternalKey() == null) {
            if (isBlank(email)) {
                ValidatorLocalizedUtil.cacheExceptionMessages("emailIsRequired", messages, localizedMessages);
            } else {
                // really simple check
                if (!email.matches("^.+@.+$")) {
                    ValidatorLocalizedUtil.cacheExceptionMessages("emailIsNotValid", messages, localizedMessages);
                }
            }
        }
    }

    /**
     * Validate user with {@link IUserValidityService} instances.
     * 
     * @param user
     *            user data
     * @param messages
     *            the non-localized collection of messages
     * @param localizedMessages
     *            the localized collection of messages
     */
    private void validateWithUserValidityService(User user, List<String> messages, List<String> localizedMessages) {
        // set user roles before validation
        userManager.updateUserRoles(user);

        ServiceLoader<IUserValidityService> services = ServiceLoader.load(IUserValidityService.class);

        for (IUserValidityService service : services) {
            try {
                service.validate(user);
            } catch (UserValidationException e) {
                messages.add(e.getMessage());
                localizedMessages.add(e.getLocalizedMessage());
            }
        }
    }

    //If user to be edit or delete is admin user;
    private boolean isAdminUser(User user, User persistedUser) {
        String adminUserName = userManager.getAdministratorUserName();

        String userName = user.getUserName();

        if (persistedUser != null) {
            userName = persistedUser.getUserName();
        }

        return adminUserName != null && adminUserName.equals(userName);
    }

    private boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private boolean isEqual(Object value1, Object value2) {
        if (value1 == null && value2 == null) {
            return true;
        }

        return value1 != null && value1.equals(value2);
    }
}
