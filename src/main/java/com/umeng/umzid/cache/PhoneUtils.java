/*
 * Holds two predicates that return true for bad input, so callers reject the input when the result
 * is true.
 */
package com.umeng.umzid.cache;

/**
 * Checks of what the user types in the phone and password fields before a request is sent.
 */
public final class PhoneUtils {

    private PhoneUtils() {
    }

    /**
     * True when the text is not a mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isInvalidPhone(String phone) {
        // Because of trim(), surrounding spaces pass, so " 13800000000 " is valid. matches()
        // requires the whole string to fit the pattern.
        return phone == null || !phone.trim().matches("1\\d{10}");
    }

    /**
     * True when the password is not 6 to 16 characters long or contains whitespace.
     */
    public static boolean isInvalidPassword(String password) {
        // \S+ rejects any whitespace. Length counts UTF-16 units, so "abc12" fails because it has
        // only 5.
        return password == null || password.length() < 6 || password.length() > 16
                || !password.matches("\\S+");
    }
}
