package com.mirovio.neptune.cloudstorage.client.auth;

/**
 * Told by AuthInfoLoader of each auth info file that appeared, changed or went away. The key is the
 * file name, "account" or "account.container".
 */
public interface IAuthInfoUpdateListener {
    void add(String key, AuthInfo newAuthInfo);

    void remove(String key, AuthInfo removeAuthInfo);

    void update(String key, AuthInfo updatedAuthInfo);
}
