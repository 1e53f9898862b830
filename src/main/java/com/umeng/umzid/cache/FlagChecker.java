/*
 * Answers the enabled check for any context passed in with false.
 */
package com.umeng.umzid.cache;

import android.content.Context;

public final class FlagChecker
{
  public static boolean isEnabled( Context context )
  {
    boolean enabled = false;
    return enabled;
  }
}
