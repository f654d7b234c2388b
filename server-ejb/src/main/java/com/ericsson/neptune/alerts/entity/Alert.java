/*
 * Keeps an alert's fields in the order they arrive. Jackson passes each JSON property to setField
 * and writes the map back as top-level properties, so an alert keeps whatever fields the provider
 * sent.
 */
package com.ericsson.neptune.alerts.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

/**
 * An alert of an alert provider, with the fields the provider sends, as it sends them.
 */
public class Alert implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getFields()
    {
        return fields;
    }

    @JsonAnySetter
    public void setField(String name, Object value)
    {
        fields.put(name, value);
    }

    @Override
    public boolean equals(Object o)
    {
        // Alerts are equal when their field maps are equal; Map.equals compares entries and
        // ignores their order.
        return o instanceof Alert && fields.equals(((Alert) o).fields);
    }

    @Override
    public int hashCode()
    {
        return fields.hashCode();
    }

    @Override
    public String toString()
    {
        return "Alert" + fields;
    }
}
