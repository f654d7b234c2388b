package com.ericsson.neptune.component.entity;

import java.util.HashSet;

/**
 * A portlet that a component offers: its URL at the named location and the roles that may see it.
 */
public interface IPortlet {

    String getId();

    String getDisplayName();

    HashSet<String> getRoles();

    String getURLLocationName();

    String getURL();
}
