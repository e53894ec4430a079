/*
 * Checks strings, arrays, lists and objects for null or emptiness; the validate variants throw
 * IllegalArgumentException with the parameter name in the message.
 */
package com.norvino.util;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ParamUtil {

    public static void validateString(String parameterName, String parameter) {
        if (!checkString(parameter)) {
            throw new IllegalArgumentException(parameterName +
                    " can not be null or empty");
        }

    }

    public static void validateObject(String parameterName, Object obj) {
        if (!checkObject(obj)) {
            throw new IllegalArgumentException(parameterName +
                    " can not be null");
        }
    }

    /**
     * Throws when every argument is null, and also when no arguments are passed.
     */
    public static void validateAtLeastOneNotNull(Object... objs) {
        boolean atLeastOneNotNull = false;
        for (Object obj : objs) {
            if (obj != null) {
                atLeastOneNotNull = true;
            }
        }
        if (!atLeastOneNotNull) {
            throw new IllegalArgumentException("At least one argument must be not null");
        }
    }
    
    /**
     * isNotBlank rejects null, "" and whitespace-only strings such as "  ".
     */
    public static boolean checkString(String parameter) {
        return StringUtils.isNotBlank(parameter);
    }

    public static boolean checkArray(Object[] arr) {
        return (arr != null && arr.length != 0);
    }

    public static boolean checkList(List<?> list) {
        return (list != null && !list.isEmpty());
    }
    
    /**
     * Returns "" for any blank input, so "  " becomes "".
     */
    public static String getSafeString(String parameter) {
        if (checkString(parameter)) {
            return parameter;
        }

        return "";
    }

    public static boolean checkObject(Object parameter) {
        return parameter != null;
    }
}
