/*
 * Checks by reflection that each non-static field marked with RequiredParam, among those declared
 * directly on the object's runtime class, holds a value whose string form is not blank. Inherited
 * fields are not examined. It reports all failing fields together in one exception rather than
 * stopping at the first.
 */
package com.mirovio.neptune.azurevideoindexer.util;

import com.mirovio.neptune.azurevideoindexer.annotation.RequiredParam;
import com.mirovio.neptune.azurevideoindexer.exception.AzureVideoIndexerException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * InputValidation
 */
public class InputValidation {

    private InputValidation() {

    }

    /**
     * The single %s is filled with the comma-joined names of all failing fields, e.g. "Parameter
     * id,name are required."
     */
    public static final String REQUIRED_ERR_MSG = "Parameter %s are required.";

    /**
     * A null param fails at getClass, before the try block, so it surfaces as a
     * NullPointerException rather than the wrapped exception.
     */
    public static void validateRequired(Object param) {
        Field[] fields = param.getClass().getDeclaredFields();
        List<String> emptyFields = new ArrayList<>();
        try {
            for (Field field : fields) {
                boolean isStaticField = Modifier.isStatic(field.getModifiers());
                boolean isRequiredParam = field.isAnnotationPresent(RequiredParam.class);

                if (isStaticField || !isRequiredParam) {
                    continue;
                }

                // Needed to read private fields; any reflection failure here or in get lands in
                // the catch and is rewrapped with its message.
                field.setAccessible(true);
                String name = field.getName();
                Object valObj = field.get(param);
                if (valObj == null) {
                    emptyFields.add(name);
                    continue;
                }
                // Non-null values are judged by toString, so a whitespace-only string counts as
                // missing while a number, a boolean or an empty list ("[]") always passes.
                String value = valObj.toString();
                if (StringUtils.isBlank(value)) {
                    emptyFields.add(name);
                    continue;
                }
            }
        } catch (Exception e) {
            throw new AzureVideoIndexerException("Required parameter validate failed:" + e.getMessage(), e);

        }

        // Names are reported only after every field is checked, so one call lists every missing
        // field.
        if (!emptyFields.isEmpty()) {
            String error = String.format(REQUIRED_ERR_MSG, StringUtils.join(emptyFields.toArray(), ","));
            throw new AzureVideoIndexerException(error);
        }
    }
}
