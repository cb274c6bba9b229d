package com.evrovan.valdatra.framework;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import server.ReplacementServer;

/**
 * Base of the test classes that talk to the replacement server: one server for the class (each
 * class has its own JVM), on the port of the one server setting, which the app reads once.
 */
public abstract class WithServer {
    protected static ReplacementServer server;

    /** A started replacement server; run without the setting, the setting is pointed at it. */
    public static ReplacementServer start() throws Exception {
        ReplacementServer started = new ReplacementServer();
        started.start(0);
        if (System.getProperty("valdatra.server") == null) {
            System.setProperty("valdatra.server", started.address());
        }
        return started;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
