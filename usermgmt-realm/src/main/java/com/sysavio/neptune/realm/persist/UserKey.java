package com.sysavio.neptune.realm.persist;

import java.io.Serializable;

/**
 * Identifies a stored user by its id.
 */
public class UserKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;

    public UserKey(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
