package com.sysavio.neptune.usermgmt.ejb;

import com.sysavio.neptune.validation.ValidationException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The messages of the user validation, from the bundle ValidatorMessages: the plain message (the base bundle) and
 * the one localized for this server's locale.
 */
final class ValidatorLocalizedUtil {

    private static final String BUNDLE = "com.sysavio.neptune.usermgmt.ejb.ValidatorMessages";

    private ValidatorLocalizedUtil() {
    }

    static ValidationException generateValidateException(String key, Object... args) {
        List<String> messages = new ArrayList<>();
        List<String> localizedMessages = new ArrayList<>();
        cacheExceptionMessages(key, messages, localizedMessages, args);
        return new ValidationException(messages, localizedMessages);
    }

    static void cacheExceptionMessages(String key, List<String> messages, List<String> localizedMessages,
            Object... args) {
        messages.add(MessageFormat.format(ResourceBundle.getBundle(BUNDLE, Locale.ROOT).getString(key), args));
        localizedMessages.add(MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(key), args));
    }
}
