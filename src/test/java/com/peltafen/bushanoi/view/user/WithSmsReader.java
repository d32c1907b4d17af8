/*
 * Test base that copies the SMS codes the stub server prints and sets preferences up before each
 * test.
 */
package com.peltafen.bushanoi.view.user;

import com.peltafen.bushanoi.WithStubServer;
import com.peltafen.config.BusPreferences;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/** The backend replacement with the SMS codes it prints read (UserScreens), preferences ready. */
public abstract class WithSmsReader extends WithStubServer {

    /**
     * Runs once before the class's tests, so every SMS printed during the class is caught.
     */
    @BeforeClass
    public static void readSms() {
        UserScreens.readSms();
    }

    /**
     * Puts System.out back so later classes print normally.
     */
    @AfterClass
    public static void stopReadingSms() {
        UserScreens.stopReadingSms();
    }

    @Before
    public void initPreferences() {
        BusPreferences.init(RuntimeEnvironment.getApplication());
    }
}
