/*
 * SoLoader is switched to test mode before the inherited onCreate runs, so any startup code in
 * MkzApplication that uses it already finds it in test mode.
 */
package com.solmetec.mkzhd;

import com.facebook.soloader.SoLoader;

/**
 * The application as the JVM host runs it (Robolectric picks Test + the manifest's Application):
 * Fresco's native loader has no library folder here, so it is put in its test mode first.
 */
public class TestMkzApplication extends MkzApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
