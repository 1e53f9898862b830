package com.solmetec.mkzhd;

import com.solmetec.library.base.BaseApplication;

/**
 * The app's Application. getInstance() is inherited from BaseApplication and returns the running
 * application once it has been created.
 */
public class MkzApplication extends BaseApplication {

    /**
     * The payment in progress, kept here so the screen that sees the payment app's result can
     * report it: the consume type flag (0 gold, 1 VIP) and the amount as text.
     */
    public static int launchCount;
    public static String currentProcessName = "";
}
