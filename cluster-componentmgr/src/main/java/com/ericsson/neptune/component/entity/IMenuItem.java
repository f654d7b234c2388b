package com.ericsson.neptune.component.entity;

import java.util.HashSet;
import java.util.List;

/**
 * A menu entry: a leaf opens the URL at the named location, a group holds its children.
 */
public interface IMenuItem {

    boolean isLeaf();

    String getName();

    String getDisplayName();

    String getURLLocationName();

    String getURL();

    /**
     * The roles (MODULENAME_PERMISSIONNAME) that may use the item; null when it needs none.
     */
    HashSet<String> getRoles();

    boolean isMergeRequired();

    List<IMenuItem> getChildren();
}
