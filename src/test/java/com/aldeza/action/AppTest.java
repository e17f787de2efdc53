/*
 * Starts the shared backends once per JVM. A free loopback port is found, and an in-memory
 * Moquette broker that accepts anonymous clients is started on it. The LocalServer follows, and
 * both URLs go into the system properties the app's settings read. The null check on server makes
 * later test classes reuse both.
 */
package com.aldeza.action;

import com.aldeza.action.stubs.LocalServer;

import io.moquette.broker.Server;

import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.Map;
import java.util.Properties;

/**
 * Base of the app's tests: starts the local server and the MQTT broker (Moquette) once on loopback
 * and points the server settings at them before the app's classes read them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static LocalServer server;
    protected static String mqttUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            int port;
            // Port 0 makes the system pick a free port, and the socket is closed again before the
            // broker binds the same number.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Properties config = new Properties();
            config.setProperty("host", "127.0.0.1");
            config.setProperty("port", String.valueOf(port));
            config.setProperty("allow_anonymous", "true");
            config.setProperty("persistence_enabled", "false");
            new Server().startServer(config);
            mqttUrl = "tcp://127.0.0.1:" + port;
            System.setProperty("aldeza.mqtt_url", mqttUrl);
            server = LocalServer.start(0);
            // One LocalServer answers for all three HTTP base URLs the app reads.
            System.setProperty("aldeza.base_url", server.url());
            System.setProperty("aldeza.shop_base_url", server.url());
            System.setProperty("dca.server", server.url());
        }
    }

    /** Each test gets its own data folders from the host, while FileProvider keeps the roots it found first. */
    @Before
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }
}
