/*
 * Keeps one backend server for the whole JVM, started on the first call and shared by every test
 * after it.
 */
package com.solmetec.mkzhd;

import com.solmetec.standin.StandInServer;

import java.io.File;

/** Starts the stand-in backend once for the tests and points this JVM's HTTP traffic at it. */
public final class StandIn {
    private static StandInServer server;

    public static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start(0, new File("target/standin"));
            server.useForThisJvm();
        }
        return server;
    }
}
