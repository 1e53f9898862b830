/*
 * Adds nothing; it only inherits the members of ScreenUtils.
 */
package com.umeng.umzid.cache;

public class ScreenUtils2 extends ScreenUtils {
}
