package com.sysavio.neptune.authorization.service;

import com.ericsson.neptune.component.entity.IComponent;

/**
 * The module synchronizer as components see it, found as cms/ModuleSynchronizer/local.
 */
public interface IModuleSynchronizer {

    /**
     * This server's own component: its named locations, menus, portlets and modules.
     */
    IComponent getComponent();
}
