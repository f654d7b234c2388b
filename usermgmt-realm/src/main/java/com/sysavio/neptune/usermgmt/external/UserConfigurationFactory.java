package com.sysavio.neptune.usermgmt.external;

import com.sysavio.neptune.realm.persist.UserConfigurationMode;

/**
 * Makes the services of one user configuration mode.
 */
public abstract class UserConfigurationFactory {

    public abstract UserConfigurationMode getUserConfigurationMode();

    public abstract IExternalUserProvider createExternalUserProvider();
}
