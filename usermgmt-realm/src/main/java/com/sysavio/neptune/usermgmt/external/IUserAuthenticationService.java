package com.sysavio.neptune.usermgmt.external;

/**
 * Authenticates users against an external user store.
 */
public interface IUserAuthenticationService {
}
