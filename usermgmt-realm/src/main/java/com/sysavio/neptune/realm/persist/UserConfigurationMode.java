package com.sysavio.neptune.realm.persist;

/**
 * Where the users of the realm come from: the realm itself, or an external user provider.
 */
public enum UserConfigurationMode {
    Internal, External
}
