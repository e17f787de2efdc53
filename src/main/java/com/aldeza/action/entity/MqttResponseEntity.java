/*
 * Gson model for a cloud message, with a nested DeviceStateEntity for a device state reply.
 * Numeric keys map to int fields, which stay 0 when absent, and text keys map to String fields,
 * which stay null. toString writes the message fields back out as a JSON-like string under the
 * Java field names rather than the wire keys.
 */
package com.aldeza.action.entity;

import com.google.gson.annotations.SerializedName;

public class MqttResponseEntity {
    /**
     * ejcloud_message_ext :
     * ejcloud_message_message :
     * ejcloud_message_message_type : 2
     * ejcloud_message_message_url :
     * ejcloud_message_push_date : 20180725111133
     * ejcloud_message_receiver : 0
     * ejcloud_message_receiver_state : 1
     * ejcloud_message_send_state : 0
     * ejcloud_message_sender : 1
     * ejcloud_message_type : 3
     */
    @SerializedName("ejcloud_message_ext")
    public String ejcloudMessageExt;
    @SerializedName("ejcloud_message_message")
    public String ejcloudMessageMessage;
    @SerializedName("ejcloud_message_message_type")
    public int ejcloudMessageMessageType;
    @SerializedName("ejcloud_message_message_url")
    public String ejcloudMessageMessageUrl;
    @SerializedName("ejcloud_message_push_date")
    public String ejcloudMessagePushDate;
    @SerializedName("ejcloud_message_receiver")
    public int ejcloudMessageReceiver;
    @SerializedName("ejcloud_message_receiver_state")
    public int ejcloudMessageReceiverState;
    @SerializedName("ejcloud_message_send_state")
    public int ejcloudMessageSendState;
    @SerializedName("ejcloud_message_sender")
    public int ejcloudMessageSender;
    @SerializedName("ejcloud_message_type")
    public int ejcloudMessageType;

    @Override
    public String toString() {
        // Strings are wrapped in quotes and ints are written bare. Values are not escaped, so a
        // quote or backslash inside a string produces text that is no longer valid JSON, and a
        // null string appears as "null" inside quotes.
        final StringBuilder sb = new StringBuilder("{");
        sb.append("\"ejcloudMessageExt\":\"")
                .append(ejcloudMessageExt).append('\"');
        sb.append(",\"ejcloudMessageMessage\":\"")
                .append(ejcloudMessageMessage).append('\"');
        sb.append(",\"ejcloudMessageMessageType\":")
                .append(ejcloudMessageMessageType);
        sb.append(",\"ejcloudMessageMessageUrl\":\"")
                .append(ejcloudMessageMessageUrl).append('\"');
        sb.append(",\"ejcloudMessagePushDate\":\"")
                .append(ejcloudMessagePushDate).append('\"');
        sb.append(",\"ejcloudMessageReceiver\":")
                .append(ejcloudMessageReceiver);
        sb.append(",\"ejcloudMessageReceiverState\":")
                .append(ejcloudMessageReceiverState);
        sb.append(",\"ejcloudMessageSendState\":")
                .append(ejcloudMessageSendState);
        sb.append(",\"ejcloudMessageSender\":")
                .append(ejcloudMessageSender);
        sb.append(",\"ejcloudMessageType\":")
                .append(ejcloudMessageType);
        sb.append('}');
        return sb.toString();
    }

    /**
     * success and resultCode are read as strings, so Gson takes a JSON boolean or number there as
     * its text, for example "true". runstate is an int and stays 0 when the key is missing.
     */
    public static class DeviceStateEntity {
        @SerializedName("success")
        public String success;
        @SerializedName("resultCode")
        public String resultCode;
        @SerializedName("errMsg")
        public String errMsg;
        @SerializedName("uartBody")
        public String uartBody;
        @SerializedName("runstate")
        public int runstate;
        @SerializedName("runstateText")
        public String runstateText;

    }
}
