/*
 * Holds app-wide constant strings; the private constructor keeps the class from being
 * instantiated.
 */
package com.solmetec.library.utils;

/**
 * Values the app sends with its requests.
 */
public final class AppConstants {

    /** The platform name the discover feed is asked for. */
    public static final String PLATFORM = "Android";

    private AppConstants() {
    }
}
