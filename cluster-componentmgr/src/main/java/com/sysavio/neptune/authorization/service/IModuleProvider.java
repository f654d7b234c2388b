package com.sysavio.neptune.authorization.service;

import com.sysavio.neptune.authorization.entity.IModule;

import java.util.Collection;

/**
 * Defines modules with their permissions, for the module synchronizer to keep in the realm.
 */
public interface IModuleProvider {

    Collection<IModule> getModules();
}
