package com.aldeza.action;

import com.aldeza.action.stubs.LocalServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: starts the local server once and points the server settings at it before
 * the app's classes read them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static LocalServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = LocalServer.start(0);
            System.setProperty("aldeza.base_url", server.url());
            System.setProperty("aldeza.shop_base_url", server.url());
            System.setProperty("dca.server", server.url());
        }
    }
}
