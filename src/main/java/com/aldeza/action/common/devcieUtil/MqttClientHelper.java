package com.aldeza.action.common.devcieUtil;

import android.support.annotation.NonNull;

import com.aldeza.action.common.Switcher;
import com.aldeza.action.entity.MqttResponseEntity;
import com.aldeza.action.util.BroadcastUtil;
import com.aldeza.action.util.JsonUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.StringUtil;
import com.aldeza.action.util.ThreadPoolUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Process-wide singleton around one Paho MqttClient. start records the token and topic and calls
 * startConnect, which builds the client id and connects on a pool thread.
 */
public class MqttClientHelper {

    private String token;
    private String topic;
    private MqttClient mqttClient;
    private String mqttClientId;

    private boolean isNeedAgainConnect;


    /**
     * Fixed for the life of the singleton, so every connect without a token reuses the same
     * fallback client id.
     */
    private final String tokenIfNull = UUID.randomUUID().toString();
    private String mqtt_server;


    private MqttClientHelper() {

    }

    public static MqttClientHelper getInstance() {

        return SingletonHolder.instance;
    }


    public void stop() {
        isNeedAgainConnect = false;
        disconnect();
    }

    /**
     * Records the values and connects. When either value is blank, the same values are assigned
     * and the connect started 1500 ms later on a Timer thread instead of immediately.
     */
    public void start(@NonNull final String tokenForClientId, @NonNull final String topic) {

            mqtt_server = Switcher.mqtt_url;
        LogUtil.d("MQTT_TAG", StringUtil.formatKeyValue("mqtt_server", mqtt_server));
        LogUtil.d("MQTT_TAG", "mqtt_start传入的参数===token===" + tokenForClientId + "=====topic====" + topic);

        if (StringUtil.isNotBlank(tokenForClientId, topic)) {
            this.token = tokenForClientId;
            this.topic = topic;
            startConnect();
        } else {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    MqttClientHelper.this.token = tokenForClientId;
                    MqttClientHelper.this.topic = topic;
                    startConnect();
                }
            }, 1500);
        }
    }

    private void startConnect() {

        // "user-" takes 5 characters, so the cut to 20 keeps the first 15 characters of the token.
        // With a 36-character UUID this gives "user-" plus 15 characters. Tokens that share those
        // 15 characters produce the same client id.
        mqttClientId = "user-" + StringUtil.nullIfEmpty(token, tokenIfNull);
        if (mqttClientId.length() > 20) {
            mqttClientId = mqttClientId.substring(0, 20);
        }

        LogUtil.d("MQTT_TAG", StringUtil.formatKeyValue("mqttClientId", mqttClientId));

        // The lock covers only handing the task to the pool; the connect work itself runs on a
        // pool thread outside it.
        synchronized (this) {
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    // Set before connect so connect skips its "connecting" log and a failure is
                    // treated as needing a retry.
                    isNeedAgainConnect = true;

                    if (mqttClient == null) {
                        connect();
                    } else {
                        // disconnect also closes the old client and sets it to null; connect then
                        // always builds a new client.
                        if (mqttClient.isConnected()) {
                            disconnect();
                        }

                        connect();
                    }

                }
            });
        }
    }

    /**
     * Each call creates a fresh client with in-memory persistence, so QoS 1 state in flight does
     * not survive a reconnect. Keep-alive and connect timeout are both 10 s.
     */
    private void connect() {

        try {
            if (!isNeedAgainConnect) {
                LogUtil.d("MQTT_TAG", "----------------------------------------------正在连接mqtt...");
            }
            this.isNeedAgainConnect = true;

            // A client left from a failed connect or a lost link is closed before it is replaced.
            if (mqttClient != null && !mqttClient.isConnected()) {
                mqttClient.close();
            }
            mqttClient = new MqttClient(this.mqtt_server, mqttClientId, new MemoryPersistence());
            // 设置保持活动时间秒


            MqttConnectOptions options = new MqttConnectOptions();
            options.setKeepAliveInterval(10);
            options.setConnectionTimeout(10);
            MqttTopic mqttTopic = mqttClient.getTopic(topic);
            // Retained QoS 1 "close" will on the same topic. The broker publishes it if the link
            // drops without a clean disconnect, and this client, being subscribed, receives it
            // later; messageArrived ignores it.
            options.setWill(mqttTopic, "close".getBytes(), 1, true);
            mqttClient.connect(options);
            // The callback is registered before subscribing, so retained messages delivered on
            // subscribe reach messageArrived.
            mqttClient.setCallback(new MqttCallBack());
            mqttClient.subscribe(topic, 1);


            LogUtil.d("MQTT_TAG", "----------------------------------------------连接mqtt成功");
            // Cleared only after connect and subscribe have both succeeded.
            this.isNeedAgainConnect = false;
        } catch (MqttException e) {
            LogUtil.w("MQTT_TAG", "----mqtt connect error \n" + e.getMessage());
            e.printStackTrace();
            LogUtil.w("MQTT_TAG", "----------------------------------------------连接mqtt失败");
            // Retries unless stop cleared the flag while this attempt ran.
            againConnect();
        }
    }


    /**
     * Retries 3 s later on a new Timer thread, which ends after its one run, and only if a client
     * object exists and is not connected (stop closes it and sets it to null). If the constructor
     * threw while mqttClient was null, no retry is made. A failing retry schedules the next one,
     * so attempts repeat every 3 s.
     */
    private void againConnect() {
        if (isNeedAgainConnect) {

            LogUtil.w("MQTT_TAG", "----------------------------------------------正在重新连接mqtt...");
            synchronized (this) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        if (mqttClient != null && !mqttClient.isConnected()) {
                            connect();
                        }
                    }
                }, 3000);
            }
        }
    }

    /**
     * Disconnects a connected client, then closes the client and sets it to null. A client whose
     * disconnect or close threw (a connect still in progress) stays non-null and unclosed.
     */
    private void disconnect() {
        if (mqttClient != null) {
            try {
                LogUtil.d("MQTT_TAG", "----------------------------------------------正在断开mqtt连接...");
                if (mqttClient.isConnected()) {
                    mqttClient.disconnect();
                }
                mqttClient.close();
                mqttClient = null;
                LogUtil.d("MQTT_TAG", "----------------------------------------------断开mqtt连接成功");
            } catch (MqttException e) {
                e.printStackTrace();
                LogUtil.w("MQTT_TAG", "----断开mqtt连接失败 \n" + e.getMessage());
            }
        }
    }


    private class MqttCallBack implements MqttCallback {

        @Override
        public void connectionLost(Throwable cause) {
            // Runs on Paho's thread. Reconnecting goes through againConnect, which needs
            // mqttClient to still be non-null.
            LogUtil.w("MQTT_TAG", "connectionLost \n" + cause.getMessage());
            isNeedAgainConnect = true;
            againConnect();
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            LogUtil.d("MQTT_TAG", "deliveryComplete \n" + token);
        }

        @Override
        public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {


            LogUtil.d("MQTT_TAG", "返回的topic==" + topic + "--------返回的mqttMessage===" + mqttMessage);
            LogUtil.d("MQTT_TAG", StringUtil.nullIfObjectEmpty(mqttMessage));


            // Splitting on ';' and joining back removes every semicolon, e.g. "a;b;c" becomes
            // "abc", before the close and JSON checks.
            String[] strings = mqttMessage.toString().split(";");
            LogUtil.d("MQTT_TAG", StringUtil.printStringArray(strings));
            StringBuilder msgStringBuilder = new StringBuilder();
            for (String string : strings) {
                msgStringBuilder.append(string);
            }
            String msg = msgStringBuilder.toString();
            LogUtil.d("MQTT_TAG", msg);

            if ("close".equals(msg)) {
                LogUtil.w("MQTT_TAG", "----------------------------------------------mqtt 收到的数据为close");
            } else if (JsonUtil.isJson(msg)) {
                // Stored on the singleton before the broadcast, because the broadcast carries no
                // data and receivers read this field. A failed parse overwrites an earlier entity
                // with null.
                mqttResponseEntity = JsonUtil.fromJson(msg, MqttResponseEntity.class);
                LogUtil.e("HTTP_TAG", "mqtt返回的数据------------------------------------------- \n" + (mqttResponseEntity == null ? "null" : mqttResponseEntity.toString()));

                if (mqttResponseEntity == null) {
                    LogUtil.w("MQTT_TAG", "mqtt 数据格式错误" + msg);
                } else {
                    LogUtil.d("MQTT_TAG", "mqtt 数据格式 \n" + mqttResponseEntity.toString());
                    BroadcastUtil.sendLocalBroadcast("MQTT_MESSAGE_ARRIVED");
                }
            } else {
                LogUtil.w("MQTT_TAG", "---------------------------------------------- other");
            }
        }
    }


    //单例
    private static class SingletonHolder {
        private static MqttClientHelper instance = new MqttClientHelper();
    }


    public MqttResponseEntity mqttResponseEntity;


}
