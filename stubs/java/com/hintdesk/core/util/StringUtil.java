package com.hintdesk.core.util;

/**
 * Stand-in for the hintdesk core StringUtil (not served): the one called helper.
 */
public class StringUtil {

    public static boolean isNullOrWhitespace(String value) {
        return value == null || value.trim().isEmpty();
    }
}
