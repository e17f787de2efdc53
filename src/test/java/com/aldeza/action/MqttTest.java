/*
 * Tests MqttClientHelper against the local broker and against a socket that drops every
 * connection. The first test publishes from a separate Paho client and reads the entity the helper
 * holds when it broadcasts MQTT_MESSAGE_ARRIVED. The second test points Switcher.mqtt_url at the
 * dropping socket and counts connect attempts and Timer threads.
 */
package com.aldeza.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aldeza.action.common.Constant;
import com.aldeza.action.common.Switcher;
import com.aldeza.action.common.devcieUtil.MqttClientHelper;
import com.aldeza.action.entity.MqttResponseEntity;
import com.aldeza.action.util.BroadcastUtil;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MqttTest extends AppTest {

    @Test
    public void aDeviceMessageOnTheTopicArrivesAsTheEntityAndCloseIsIgnored() throws Exception {
        final List<MqttResponseEntity> arrived = new ArrayList<>();
        BroadcastUtil.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Constant.ACTION.MQTT_MESSAGE_ARRIVED.equals(intent.getAction())) {
                    // The helper's current entity is read at broadcast time, so each element
                    // belongs to the message that caused that broadcast.
                    arrived.add(MqttClientHelper.getInstance().mqttResponseEntity);
                }
            }
        });
        MqttClientHelper.getInstance().start("token-of-user-1", "app/user-1");
        MqttClient device = new MqttClient(mqttUrl, "device-1", new MemoryPersistence());
        device.connect();
        long end = System.currentTimeMillis() + 10000;
        // Publishing repeats every 500 ms until something arrives or 10 s pass. The subscription
        // may not be in place when start returns, and the broker does not keep non-retained
        // messages for a topic nobody has subscribed to yet.
        while (arrived.isEmpty() && System.currentTimeMillis() < end) {
            device.publish("app/user-1", "close".getBytes(), 1, false);
            device.publish("app/user-1", ("{\"ejcloud_message_type\":2,\"ejcloud_message_message\":\"设备;已离线\","
                    + "\"ejcloud_message_push_date\":\"20261216101010\",\"ejcloud_message_sender\":7}").getBytes(), 1, false);
            AppHost.run(500);
        }
        device.disconnect();
        MqttClientHelper.getInstance().stop();

        assertEquals(false, arrived.isEmpty());
        MqttResponseEntity entity = arrived.get(0);
        // The first entity must match the JSON message, so close produced no earlier broadcast.
        // The semicolon in the sent text must also be gone.
        assertEquals(2, entity.ejcloudMessageType);
        assertEquals("设备已离线", entity.ejcloudMessageMessage);
        assertEquals("20261216101010", entity.ejcloudMessagePushDate);
        assertEquals(7, entity.ejcloudMessageSender);
    }

    @Test
    public void aRefusedConnectIsRetriedOnOneTimerThreadUntilStop() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        ServerSocket refusing = new ServerSocket(0);   // accepts and hangs up, so every connect fails
        Thread accepter = new Thread(() -> {
            while (true) try (Socket s = refusing.accept()) { attempts.incrementAndGet(); } catch (IOException e) { return; }
        });
        accepter.setDaemon(true);
        accepter.start();
        String broker = Switcher.mqtt_url;
        // The swapped URL is restored right after start, so retries reach the dropping socket only
        // if the helper keeps the address it read at start.
        Switcher.mqtt_url = "tcp://localhost:" + refusing.getLocalPort();
        int timers = timerThreads();
        MqttClientHelper.getInstance().start("token-of-user-2", "app/user-2");
        Switcher.mqtt_url = broker;
        AppHost.sleep(7000);   // tries at 0, 3 and 6 s
        int waiting = timerThreads() - timers, tried = attempts.get();
        MqttClientHelper.getInstance().stop();
        // Waiting 4 s after stop outlasts the 3 s retry gap, so a retry left scheduled would add
        // an attempt.
        AppHost.sleep(4000);
        refusing.close();
        assertTrue(tried >= 2 && waiting <= 1);
        assertEquals(tried + " tries, no timer", attempts.get() + " tries, " + (timerThreads() - timers == 0 ? "no timer" : "timers"));
    }

    private static int timerThreads() {
        int n = 0;
        // java.util.Timer names its threads Timer- and a number. Other timers in the JVM count
        // too, which is why the test compares against a baseline.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.isAlive() && t.getName().startsWith("Timer-")) n++;
        return n;
    }
}
