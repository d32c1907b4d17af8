package com.peltafen.bushanoi;

import com.peltafen.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Base of the test classes that talk to the backend replacement: StubServer runs for the whole class. */
public abstract class WithStubServer {

    @BeforeClass
    public static void startStubServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopStubServer() {
        StubServer.stop();
    }
}
