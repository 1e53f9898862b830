/*
 * Gives screen tests a shared start and end: before each test the StandIn backend is reset and any
 * saved session cleared, and after it every controller handed to track is paused, stopped and
 * destroyed. Only controllers passed through track are closed, so a subclass must route each
 * screen it opens through it.
 */
package com.solmetec.mkzhd;

import android.app.Application;

import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.standin.Backend;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * What the screen tests start and end with: the stand-in's shipped data and no session before each
 * test, and the screens it opened closed after it.
 */
public abstract class FreshStandInFixture {
    protected final List<ActivityController<?>> opened = new ArrayList<>();
    protected Backend backend;
    protected Application app;

    @Before
    public void freshBackend() {
        backend = StandIn.server().backend();
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        UserManager.getInstance().clearSession(app);
    }

    @After
    public void closeScreens() {
        // Screens subscribe to the account's state; closing them keeps one test's screens out of
        // the next test's login.
        for (ActivityController<?> controller : opened) {
            // Pause, stop, destroy is the order a live activity is torn down in.
            controller.pause().stop().destroy();
        }
    }

    /** Keeps the screen to close after the test. */
    protected <T extends ActivityController<?>> T track(T controller) {
        // Controllers close in the order they were added.
        opened.add(controller);
        return controller;
    }
}
