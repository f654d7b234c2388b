/*
 * Keeps a menu item's name, display name, location, URL and roles fixed from construction; only
 * the children list can change. Leaf status and the merge flag both derive from that list. Adding
 * a child through getChildren therefore turns a leaf into a group that must be merged.
 */
package com.ericsson.neptune.component.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * A menu entry defined in code: a leaf while it has no children, else a group that is merged with the groups of the
 * same name of other components.
 */
public class BasicMenuItem implements IMenuItem {

    private final String name;
    private final String displayName;
    private final String urlLocationName;
    private final String url;
    private final HashSet<String> roles;
    /**
     * Filled by callers through getChildren; it starts empty, so a new item is a leaf.
     */
    private final List<IMenuItem> children = new ArrayList<IMenuItem>();

    public BasicMenuItem(String name, String displayName, String urlLocationName, String url, String... roles) {
        this.name = name;
        this.displayName = displayName;
        this.urlLocationName = urlLocationName;
        this.url = url;
        // With no roles passed, the set is null, meaning no role is needed. For example, passing
        // "M_VIEW" twice gives a one-element set, since duplicates collapse.
        this.roles = roles.length == 0 ? null : new HashSet<String>(Arrays.asList(roles));
    }

    @Override
    public boolean isLeaf() {
        return children.isEmpty();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getURLLocationName() {
        return urlLocationName;
    }

    @Override
    public String getURL() {
        return url;
    }

    @Override
    public HashSet<String> getRoles() {
        return roles;
    }

    @Override
    public boolean isMergeRequired() {
        // Merge is required exactly when the item has children, so it is always the opposite of
        // isLeaf.
        return !isLeaf();
    }

    @Override
    public List<IMenuItem> getChildren() {
        return children;
    }
}
