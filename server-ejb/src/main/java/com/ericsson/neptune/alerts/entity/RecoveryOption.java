package com.ericsson.neptune.alerts.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * A way to recover from an alert: a Command option is a POST of its parameters to its URL.
 */
public class RecoveryOption implements Serializable
{
    private static final long serialVersionUID = 1L;

    private RecoveryOptionType type;
    private String url;
    private Map<String, String> parameters;

    public RecoveryOption()
    {
    }

    public RecoveryOption(RecoveryOptionType type, String url, Map<String, String> parameters)
    {
        this.type = type;
        this.url = url;
        this.parameters = parameters;
    }

    public RecoveryOptionType getType()
    {
        return type;
    }

    public String getUrl()
    {
        return url;
    }

    public Map<String, String> getParameters()
    {
        return parameters;
    }

    @Override
    public String toString()
    {
        return "RecoveryOption [type=" + type + ", url=" + url + ", parameters=" + parameters + "]";
    }
}
