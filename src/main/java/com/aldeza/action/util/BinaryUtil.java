/*
 * Static helpers that convert between bytes, 8-element bit arrays, decimal and hex text, ASCII
 * codes and 20-byte chunks. Wherever a byte becomes a number or text it is masked with 0xFF, so it
 * reads as unsigned 0–255. There are two hex text formats. binArray2HexStr writes a bracketed,
 * space-separated form that hexStr2ByteArray reads back. byteArray2HexStr writes a compact form of
 * two digits per byte that hexStringToBytes reads.
 */
package com.aldeza.action.util;

import android.text.TextUtils;

public class BinaryUtil {
    /**
     * Lookup table indexed by a 4-bit value 0–15 to get its hex digit; binArray2HexStr reads it.
     */
    public static String hexStr = "0123456789ABCDEF";
    /**
     * Digit order matters: charToByte uses a character's position here as its numeric value.
     */
    private static final String HEX_CHAR = "0123456789ABCDEF";
    private static final byte[] HEX_STRING_BYTE = HEX_CHAR.getBytes();


    /**
     * 将一个字节表示为8位的二进制boolean数组<br>
     *
     * @param b
     * @return
     */
    public static boolean[] byte2booleanArray(byte b) {
        boolean[] array = new boolean[8];
        for (int i = 0; i < 8; i++) {
            // Index 0 holds the most significant bit; a negative byte is sign-extended, but
            // masking with 1 still isolates the right bit, so 0x85 gives [t,f,f,f,f,t,f,t].
            array[i] = ((b >> (8 - 1 - i)) & 1) == 1;
        }
        return array;
    }

    /**
     * 把一个8位的二进制数组转换为字节<br>
     *
     * @param array
     * @return
     */
    public static byte boolArray2byte(boolean[] array) {
        byte b = 0;
        // An array that is null or not exactly 8 long yields 0.
        if (array != null && array.length == 8) {
            int nn = 0;
            for (int i = 0; i < array.length; i++) {
                if (array[i]) {
                    nn = 1 << (7 - i);
                    // The compound assignment casts back to byte, so adding 128 for the first bit
                    // wraps to -128; [t,f,f,f,f,f,f,t] gives -127, the same bits as 0x81.
                    b += nn;
                }
            }
        }

        return b;
    }

    /**
     * 拆包20字节一包
     */
    public static byte[][] splitArray(byte[] content) {
        // Content must be non-null. For 45 bytes the remainder is 5, giving packets of 20, 20 and
        // 5; for 40 bytes a remainder of 0 counts as a full final packet, giving two packets of
        // 20.
        int lastPacketSize = content.length % 20;
        if (lastPacketSize == 0) {
            lastPacketSize = 20;
        }
        // Empty content gets remainder 20 after the adjustment and a count of 0, so the result is
        // an empty array.
        int packetCount = content.length / 20 + ((lastPacketSize == 20) ? 0 : 1);

        byte[][] result = new byte[packetCount][];
        for (int i = 0; i < packetCount; i++) {
            byte[] tempContent;
            if (i == packetCount - 1) {
                tempContent = new byte[lastPacketSize];
                // The bytes left from i*20 to the end number exactly lastPacketSize.
                System.arraycopy(content, i * 20, tempContent, 0, content.length - (i * 20));
            } else {
                tempContent = new byte[20];
                System.arraycopy(content, i * 20, tempContent, 0, 20);
            }
            result[i] = tempContent;
        }
        return result;
    }

    /**
     * 将boolean转换为byte<br>
     * 将true转换为1，false转换为0
     *
     * @param b
     * @return
     */
    public static byte bool2byte(boolean b) {
        return (byte) (b ? 1 : 0);
    }

    /**
     * 将byte转换为一个整数，处理了负数<br>
     *
     * @param b
     * @return
     */
    public static int byte2int(byte b) {
        int r = 0;
        // Masking undoes sign extension, so -1 becomes 255.
        r = b & 0xff;
        return r;
    }

    /**
     * 将一个整数转换为byte<br>
     *
     * @param r
     * @return
     */
    public static byte int2byte(int r) {

        // Keeps only the low 8 bits: 300 becomes 44 and 255 becomes -1.
        return (byte) (r & 0xff);
    }

    /**
     * 将16进制转为字节
     *
     * @param hex
     * @return
     */
    public static byte hexString2byte(String hex) {
        // Parses base 16 and then truncates, so "FF" gives -1; non-hex text throws
        // NumberFormatException.
        return int2byte(Integer.parseInt(hex, 16));
    }

    public static String byte2String(byte b) {
        return String.valueOf(b);
    }

    /**
     * 只有一个字节且值为0时为true,其它为false<br>
     *
     * @param b
     * @return
     */
    public static boolean byteArray2bool(byte[] b) {
        // True only for exactly one byte whose value is 0.
        return b != null && b.length == 1 && byte2int(b[0]) == 0;

    }

    public static String ascii2String(int ascii) {
        return String.valueOf((char) ascii);
    }

    public static String ascii2String(String ascii) {
        if (TextUtils.isEmpty(ascii)) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            // Consumes two characters per code and parses them as decimal, so "6566" becomes "AB";
            // a trailing odd character is skipped.
            for (int i = 0; i < ascii.length() / 2; i++) {
                String temp = ascii.substring(i * 2, (i * 2) + 2);
                builder.append(ascii2String(Integer.parseInt(temp)));
            }
            return builder.toString();
        }

    }

    public static byte char2byte(char ch) {
        return (byte) ch;
    }

    public static char byte2char(byte b) {
        return (char) b;
    }

    public static String byteArray2IntString(byte[] bytes) {
        // Decodes using the platform default charset.
        return new String(bytes);

    }

    public static String byteArray2String(byte[] fBody) {
        // Stays null when the input is null or empty.
        String body = null;
        StringBuilder sb = new StringBuilder();
        if (fBody != null && fBody.length > 0) {
            for (int i = 0; i < fBody.length; i++) {
                // Each byte is written as its unsigned decimal value, padded to two digits but not
                // to three, with no separator: {5, 200} gives "05200".
                String decimal = Integer.toString(fBody[i] & 0xFF);
                if (decimal.length() < 2)
                    sb.append(0);
                sb.append(decimal);
            }
            body = sb.toString();
        }
        return body;
    }

    /**
     * 二进制数组转换成hex字符串
     *
     * @param bytes
     * @return
     */
    public static String binArray2HexStr(byte[] bytes) {
        // Null input logs and returns an empty string, while an empty array gives "[ ]".
        if (bytes == null) {
            LogUtil.d("bytes == null");
            return "";
        }

        String result = "[ ";
        // For each byte, the high and low nibbles index hexStr, so {10, -1} becomes "[ 0A FF ]".
        for (int i = 0; i < bytes.length; i++) {
            // H 4bit
            String hex = String.valueOf(hexStr.charAt((bytes[i] & 0xF0) >> 4));
            // L 4bit
            hex += String.valueOf(hexStr.charAt(bytes[i] & 0x0F));

            result += hex + " ";
        }

        result += "]";

        return result;
    }

    /**
     * [3 A] -->byte[]
     *
     * @param text
     * @return
     */
    public static byte[] hexStr2ByteArray(String text) {
        // Reverses binArray2HexStr: "[ 0A FF ]" loses its brackets and outer spaces, splits into
        // "0A" and "FF", and gives {10, -1}; tokens must be separated by exactly one space.
        text = text.replace("[", "");
        text = text.replace("]", "");
        text = text.trim();
        String[] textArray = text.split(" ");

        byte[] result = new byte[textArray.length];
        for (int i = 0; i < textArray.length; i++) {
            result[i] = (byte) (Integer.parseInt(textArray[i], 16) & 0xFF);
        }

        return result;
    }

    public static byte[] hexStringToBytes(String hexString) {
        // Null or empty input returns null rather than an empty array.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Uppercasing lets lowercase digits match HEX_CHAR.
        hexString = hexString.toUpperCase();
        // Two characters make one byte, and a trailing odd character is ignored.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The first digit shifts into the upper nibble, so "0AFF" gives {10, -1}.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    private static byte charToByte(char c) {
        // Returns the character's position in HEX_CHAR, or -1 when it is absent.
        return (byte) HEX_CHAR.indexOf(c);
    }


    public static String byteArray2HexStr(byte[] array) {
        String[] array_string = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            // Masks each byte to 0–255 before converting, then pads one-digit results, so {10, -1}
            // gives "0AFF".
            array_string[i] = decimalToHex(array[i] & 0xFF);
            array_string[i] = (array_string[i].length() < 2 ? "0" : "") + array_string[i];
        }
        return TextUtils.join("", array_string);
    }

    /**
     * 10进制转16进制
     *
     * @param decimal 十进制数
     * @return 十六进制数
     */
    public static String decimalToHex(int decimal) {
        String hex = "";
        // Zero is the only input returned as two digits; 5, for example, returns "5".
        if (decimal == 0) {
            return "00";
        }
        while (decimal != 0) {
            // Builds the digits least significant first by repeated division and prepends each
            // one: 255 yields F and then F, giving "FF".
            int hexValue = decimal % 16;

            // 48 is the code for '0', so 0–9 map to digits and 10–15 map to 'A'–'F'.
            hex = (char) ((hexValue <= 9 && hexValue >= 0) ? (hexValue + 48) : (hexValue - 10 + 'A')) + hex;
            decimal = decimal / 16;
        }
        return hex;
    }

}
