package com.ericsson.neptune.es;

import java.util.Properties;

/**
 * Reads typed values from properties. An absent key gives the default; a value that is not a
 * positive integer throws.
 */
public class PropsUtil {

    public static String readString(Properties props, String key, String def) {
        return props.getProperty(key, def);
    }

    public static int readPositiveInt(Properties props, String key, int def) {
        String value = props.getProperty(key);
        if (value == null) {
            return def;
        }
        int result = Integer.parseInt(value.trim());
        if (result <= 0) {
            throw new IllegalArgumentException(key + " must be positive: " + value);
        }
        return result;
    }
}
