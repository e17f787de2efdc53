/*
 * Builds and parses the byte frames exchanged with a device over a BLE UART link. Every outgoing
 * frame comes from UartProtocol.generateProtocol, which fills a nine-byte header, places an
 * optional body from index 9 and ends with a checksum. The public builders, routeInfoSend and
 * didSend, only prepare the body and pick the command byte from BODY_TYPE. Incoming frames are
 * read by position: getBodyData cuts out the body, and the receive and JSON methods pick bytes at
 * fixed indexes, falling back to false, "0", a zero type byte or an empty string on frames that
 * are too short or the wrong size. No state is kept between calls.
 */
package com.aldeza.action.common.devcieUtil.ble;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.aldeza.action.util.BinaryUtil;
import com.aldeza.action.util.LogUtil;
import com.aldeza.action.util.StringUtil;

import java.util.Arrays;

public class UartProtocolManger {


    /**
     * A frame is ten fixed bytes plus its body: the header sits at indexes 0 to 8, the body
     * follows, and the checksum is the last byte. A frame with n body bytes is therefore n + 10
     * bytes long.
     */
    protected static final class UartProtocol {

        /**
         * 不包括数据体的总长度
         */
        private final static int totalWithoutBody = 10;

        /**
         * 创建标准的数据包
         * index 0 : 帧起始符 0xAA
         * index 1 : 0x02
         * index 2 : 版本标识 0x00
         * index 3 : 帧数据长度    低 8位
         * index 4 : 帧数据长度    高 8位
         * index 5 : 命令符号
         * index 6 : [命令符号 * 256 + 命令符号]^[帧数据长度]   低 8位
         * index 7 : [命令符号 * 256 + 命令符号]^[帧数据长度]   高 8位
         * index 8 : 0x00
         * index 9 ~ N : 帧数据
         * index N + 1 : 校验和
         */
        /**
         * 生成的数据包
         */
        public static byte[] generateProtocol(byte commandSign) {
            // With no body the frame is exactly the ten fixed bytes, so the checksum lands at
            // index 9.
            byte[] data = new byte[totalWithoutBody];
            data[0] = (byte) 0xAA;
            data[1] = 0x02;
            data[2] = 0x00;
            // The length field holds the whole frame length minus one, low byte first. For a
            // ten-byte frame it is 9, giving 0x09 at index 3 and 0x00 at index 4.
            data[3] = (byte) ((data.length - 1) & 0xff);
            data[4] = (byte) ((data.length - 1) >>> 8 & 0xff);
            data[5] = commandSign;
            // Indexes 6 and 7 hold the low and high byte of (commandSign * 257) XOR (length - 1).
            // For command 0x42 and a length field of 9 that is 0x4242 ^ 9 = 0x424B, so index 6
            // gets 0x4B and index 7 gets 0x42.
            data[6] = (byte) (((commandSign * 256) + commandSign) ^ (data.length - 1));
            data[7] = (byte) (((((commandSign * 256) + commandSign) ^ (data.length - 1)) >>> 8) & 0xff);
            data[8] = (byte) 0x00;

            // Adds bytes 1 through the byte before the checksum as signed values. Only the low
            // eight bits of the total are kept, so the sign does not change the result.
            int sum = 0;
            // sum
            for (int i = 1; i < data.length - 1; i++) {
                sum += data[i];
            }
            // The checksum is the two's complement of the sum, so bytes 1 through the last add up
            // to 0 modulo 256. For didSend the sum is 2 + 9 + 0x42 + 0x4B + 0x42 = 218, giving 256
            // - 218 = 38 (0x26).
            data[data.length - 1] = (byte) ((~sum + 1) & 0xff);

            LogUtil.d("BLE_TAG", "发送的16进制的数据包====\n" + BinaryUtil.binArray2HexStr(data));
            return data;
        }

        /**
         * 生成 Cmd命令 byte[]
         */
        public static byte[] generateProtocol(byte commandSign, String send) {
            // A null or empty string falls back to the ten-byte frame with no body.
            if (send == null || send.length() == 0) {
                return generateProtocol(commandSign);
            }
            // The body is the string's bytes in the platform default charset.
            return generateProtocol(commandSign, send.getBytes());
        }

        /**
         * 生成的数据包
         */
        private static byte[] generateProtocol(byte commandSign, byte[] body) {
            // Uses the same header and checksum steps as the no-body builder, with the frame
            // widened by the body length. A null or empty body gives the ten-byte frame.
            byte[] data;
            if (body == null || body.length == 0) {
                data = new byte[totalWithoutBody];
            } else {
                data = new byte[totalWithoutBody + body.length];
                // The body starts right after the header byte at index 8, which leaves the last
                // byte free for the checksum.
                System.arraycopy(body, 0, data, 9, body.length);
            }

            data[0] = (byte) 0xAA;
            data[1] = 0x02;
            data[2] = 0x00;
            // With a nine-byte body the frame is 19 bytes long and the length field is 18, written
            // as 0x12 then 0x00.
            data[3] = (byte) ((data.length - 1) & 0xff);
            data[4] = (byte) ((data.length - 1) >>> 8 & 0xff);
            data[5] = commandSign;
            data[6] = (byte) (((commandSign * 256) + commandSign) ^ (data.length - 1));
            data[7] = (byte) (((((commandSign * 256) + commandSign) ^ (data.length - 1)) >>> 8) & 0xff);
            data[8] = (byte) 0x00;

            int sum = 0;
            // sum
            for (int i = 1; i < data.length - 1; i++) {
                sum += data[i];
            }
            data[data.length - 1] = (byte) ((~sum + 1) & 0xff);

            LogUtil.d("BLE_TAG", "发送的16进制的数据包====\n" + BinaryUtil.binArray2HexStr(data));
            return data;
        }

        /**
         * 获取数据包中Body数据
         */
        public static byte[] getBodyData(byte[] data) {
            byte[] bodyData = null;
            // Null input, or a frame of ten bytes or fewer, has no body and yields null, so
            // callers must check for null.
            if (data != null && data.length > totalWithoutBody) {
                bodyData = new byte[data.length - totalWithoutBody];
                // Copies length - 10 bytes starting at index 9, stopping just before the checksum;
                // for a 17-byte frame that is indexes 9 to 15. The header and checksum are not
                // examined.
                System.arraycopy(data, 9, bodyData, 0, bodyData.length);
            }
            return bodyData;
        }
    }

    /**
     * 获取PassThrough中的body类型
     */
    public static final class BODY_TYPE {
        // 0x67
        public static final byte TYPE_67 = (byte) 0x67;
        // 0x42
        public static final byte TYPE_42 = (byte) 0x42;
    }


    /**
     * 发送 0x67    PassThrough
     * 0	方向 APP->Device  0x01
     * 1	0x00
     * 2	Ssid长度
     * 3	密码长度
     * 4~n	Ssid的ASCII码
     * n+1~m	密码的ASCII码
     */
    public static byte[] routeInfoSend(String ssid, String password) {
        LogUtil.w("BLE_TAG", "++++++++++++++ssid==" + ssid);
        // Each element of the converted ssid and password becomes one body byte, and each list's
        // length is written as a single byte ahead of them.
        int[] intSsid = StringUtil.string2intArray(ssid);
        int[] intPsd = StringUtil.string2intArray(password);
        // The body is four fixed bytes plus one per element. With 2 ssid elements and 3 password
        // elements the body is 9 bytes and the frame is 19.
        byte[] data = new byte[4 + intSsid.length + intPsd.length];
        int index = 0;
        data[index++] = 0x01;
        data[index++] = 0x00;
        data[index++] = BinaryUtil.int2byte(intSsid.length);
        data[index++] = BinaryUtil.int2byte(intPsd.length);
        for (int i = 0; i < intSsid.length; i++) {
            data[index++] = BinaryUtil.int2byte(intSsid[i]);
        }
        for (int i = 0; i < intPsd.length; i++) {
            data[index++] = BinaryUtil.int2byte(intPsd[i]);
        }
        return UartProtocol.generateProtocol(BODY_TYPE.TYPE_67, data);
    }

    /**
     * Success is a first body byte (frame index 9) equal to 0x00; a frame without a body is no success.
     */
    public static boolean routeInfoReceive(byte[] data) {
        LogUtil.w("BLE_TAG", "++++++++++++++data[]" + Arrays.toString(UartProtocol.getBodyData(data)));

        return UartProtocol.getBodyData(data) != null && UartProtocol.getBodyData(data)[0] == 0x00;
    }

    /**
     * 发送 0x42    didTrans
     */
    public static byte[] didSend() {
        // Produces the ten-byte frame AA 02 00 09 00 42 4B 42 00 26.
        return UartProtocol.generateProtocol(BODY_TYPE.TYPE_42);
    }

    /**
     * 返回did
     * 从 byte 10 起, 低位在前拼接
     */
    public static String didReceive(byte[] data) {

        long sum = 0;
        LogUtil.w("BLE_TAG", "截取的did字节数======" + BinaryUtil.binArray2HexStr(data));
        // 长度为17时取 index 10~15, 更长时取 index 10~17
        if (data.length == 17) {
            for (int i = 15; i >= 10; i--) {
                // Bytes are combined least significant first, and masking with 0xFFL stops a
                // negative byte from filling the higher bits with ones. If indexes 10 to 15 hold
                // 01 02 00 00 00 00, the result is 0x0201 = 513.
                sum |= ((data[i] & 0xFFL) << ((i - 10) * 8));
                LogUtil.w("BLE_TAG", "data[i] ======" + data[i]);
            }
        } else if (data.length > 17) {
            for (int i = 17; i >= 10; i--) {
                sum |= ((data[i] & 0xFFL) << ((i - 10) * 8));
                LogUtil.w("BLE_TAG", "data[i] ======" + data[i]);
            }
        }
        LogUtil.d("BLE_TAG", "高低位置换的did的值结果为=====" + "sum：" + sum);
        // Math.abs removes the sign when the top bit of an 8-byte id is set, but Long.MIN_VALUE stays negative.
        return "" + Math.abs(sum);
    }

    //判断设备类型

    public static String didTypeReceive(byte[] data) {
        // The one-byte buffer stays zero when the frame is shorter than 17 bytes, so a short frame
        // is converted as a zero byte.
        byte[] didType = new byte[1];


        if (data.length >= 17) {
            // The type is the first body byte, at index 9, just before the bytes didReceive reads.
            System.arraycopy(data, 9, didType, 0, didType.length);
        }

        return BinaryUtil.byteArray2HexStr(didType);
    }

    public static int byteArrayToInt(byte[] b) {
        // Big-endian, with b[0] as the most significant byte. For {0x00, 0x00, 0x01, 0x02} the
        // result is 0x0102 = 258; b needs at least four elements.
        return b[3] & 0xFF |
                (b[2] & 0xFF) << 8 |
                (b[1] & 0xFF) << 16 |
                (b[0] & 0xFF) << 24;
    }

    public static int bytes2int(byte[] bytes) {
        // Little-endian, with bytes[0] as the least significant byte. The same array {0x00, 0x00,
        // 0x01, 0x02} gives 0x02010000 = 33619968.
        return ((((bytes[0] & 0xFF) << 0)
                | ((bytes[1] & 0xFF) << 8)
                | ((bytes[2] & 0xFF) << 16)
                | ((bytes[3] & 0xFF) << 24)));
    }



    @NonNull
    public static String uart2JsonM(@Nullable byte[] array) {
        // The frame needs at least the nine header bytes plus five trailing bytes. Null or
        // anything shorter gives an empty string, as does a body of the wrong size below.
        if (array == null || array.length < (9 + 5)) {
            LogUtil.w("------------------数据包错误  " + (array == null ? "数据为空" : BinaryUtil.binArray2HexStr(array)));
            return "";
        }
        // Drops the header and the last five bytes. The body must then be exactly 21 bytes, so
        // only a 35-byte frame passes the size check.
        byte[] data = Arrays.copyOfRange(array, 9, array.length - 5);
        // Key order is byte order: key[i] names body byte i. The keys are written out as they
        // stand, so reordering or renaming them changes the JSON the caller receives.
        String key[] = new String[]{"alert", "allTimeHour", "allTimeMinute", "applicationHour", "applicationMinute", "remainHour",
                "remianMinute", "temperatureType", "currentTemprature", "status", "stirType", "fruit", "stepId", "stepName",
                "menuType", "weightSign", "over", "colorSign", "menuIdH", "menuIdL", "keepwarmSign"};
        if (key.length != data.length) {
            LogUtil.w("------------------数据包错误  " + BinaryUtil.binArray2HexStr(array));
            LogUtil.w("------------------长度为key.length== " + key.length + "body.length==" + data.length);
            return "";
        }
        StringBuilder jsonStr = new StringBuilder("{");
        for (int i = 0; i < key.length; i++) {
            // Each value is the byte converted by BinaryUtil.byte2int and written inside quotes,
            // so every value is a JSON string rather than a number.
            jsonStr.append("\"").append(key[i]).append("\"").append(":").append("\"").append(BinaryUtil.byte2int(data[i])).append("\"").append(",");
        }
        // Removes the trailing comma before closing the object.
        return jsonStr.substring(0, jsonStr.length() - 1) + "}";
    }
    @NonNull
    public static String uart2JsonN(@Nullable byte[] array) {
        // Only the checksum byte is dropped after the header, so the body is indexes 9 to length -
        // 2. It must match the 37 keys, which makes a valid frame 47 bytes long.
        if (array == null || array.length < (9 + 1)) {
            LogUtil.w("------------------数据包错误  " + (array == null ? "数据为空" : BinaryUtil.binArray2HexStr(array)));
            return "";
        }
        byte[] data = Arrays.copyOfRange(array, 9, array.length - 1);

        // upTemperature and downTemperature each appear twice, so each name occurs twice in the
        // output, once for each byte position.
        String key[] = new String[]{"version22", "alert", "status", "childLock", "over", "losePower", "menuType", "situationId", "menuIdH", "menuIdL", "haveStartMinuteH",
                "haveStartMinute", "haveStartSecond", "upSwitch", "upTemperature", "downSwitch", "downTemperature", "stepCount", "stepId", "warmupTimeMinute",
                "warmupTimeSecond", "upTemperature", "upTimeSetMinute", "upTimeSetSecond", "upTimeMinuteH", "upTimeMinuteL", "upTimeSecond", "downTemperature",
                "downTimeSetMinute", "downTimeSetSecond", "downTimeMinuteH", "downTimeMinuteL", "downTimeSecond", "upRemainTimeMinute", "upRemainTimeSecond",
                "downRemainTimeMinute", "downRemainTimeSecond"};
        if (key.length != data.length) {
            LogUtil.w("------------------数据包错误  " + BinaryUtil.binArray2HexStr(array));
            LogUtil.w("------------------长度为key.length== " + key.length + "body.length==" + data.length);
            return "";
        }
        StringBuilder jsonStr = new StringBuilder("{");
        for (int i = 0; i < key.length; i++) {
            jsonStr.append("\"").append(key[i]).append("\"").append(":").append("\"").append(BinaryUtil.byte2int(data[i])).append("\"").append(",");
        }
        return jsonStr.substring(0, jsonStr.length() - 1) + "}";
    }
}
