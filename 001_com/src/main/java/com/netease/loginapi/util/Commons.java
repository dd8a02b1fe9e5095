package com.netease.loginapi.util;

/**
 * Small checks the SDK uses everywhere.
 */
public class Commons {

    public static boolean inArray(int value, int[] array) {
        if (array != null) {
            for (int item : array) {
                if (item == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when some element equals value (null matches null); false for a null array. */
    public static <T> boolean inArray(T value, T[] array) {
        if (array != null) {
            for (T item : array) {
                if (item == null ? value == null : item.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when every value is non-null and non-empty. */
    public static boolean notEmpty(String... values) {
        if (values == null) {
            return false;
        }
        for (String value : values) {
            if (value == null || value.length() == 0) {
                return false;
            }
        }
        return true;
    }

    public static int asInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** True when clazz is superClass or a subclass or implementation of it. */
    public static boolean classInstanceOf(Class<?> clazz, Class<?> superClass) {
        return clazz != null && superClass != null && superClass.isAssignableFrom(clazz);
    }
}
