package com.umeng.umzid.cache;

/**
 * The signed-in account's uid and sign, held where code without a UserManager can read them;
 * base of UserManager, which fills and clears them.
 */
public class PreferenceKeys {
    /** uid of the signed-in account, empty when logged out. */
    public static String firstText;
    /** sign (session token) of the signed-in account. */
    public static String secondText;
}
