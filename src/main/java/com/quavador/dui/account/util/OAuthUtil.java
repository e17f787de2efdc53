/*
 * Static helpers for the OAuth flow and request signing: query-string parsing and building, PKCE
 * verifier and S256 challenge generation, a sorted-parameter HMAC-SHA1 signature, and an alert
 * dialog. randomVerifier and codeChallengeFor both pass through base64UrlEncode, so verifier and
 * challenge share one unpadded URL-safe alphabet. sign builds on percentEncode and hmacSha1.
 */
package com.quavador.dui.account.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.quavador.dui.account.encoding.Base64Encoder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OAuthUtil {

    /**
     * Splits on "&" and on the first "="; pairs with no "=", or with an empty key or value, are
     * dropped, and a repeated key keeps its last value. E.g. "code=a%20b&x&y=" yields only code =
     * "a b".
     */
    public static Bundle parseQueryString(String str) {
        Bundle bundle = new Bundle();
        if (str != null) {
            for (String entry : str.split("&")) {
                String[] pair = entry.split("=", 2);
                if (pair != null && pair.length == 2) {
                    String key = pair[0];
                    String value = pair[1];
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        bundle.putString(URLDecoder.decode(pair[0]), URLDecoder.decode(pair[1]));
                    }
                }
            }
        }
        return bundle;
    }

    // Returns 32 random bytes as a URL-safe Base64 string.
    public static String randomVerifier() {
        byte[] output = new byte[32];
        Random random = new SecureRandom();
        for (int i = 0; i < output.length; i++) {
            output[i] = (byte) random.nextInt(256);
        }
        return base64UrlEncode(output);
    }

    /**
     * Returns null for a null or empty bundle; keys whose getString is null are skipped, and pairs
     * follow keySet order.
     */
    public static String buildQueryString(Bundle params) {
        if (params != null && !params.isEmpty()) {
            StringBuilder encodedParams = new StringBuilder();
            boolean first = true;

            for (String key : params.keySet()) {
                String parameterValue = params.getString(key);
                if (parameterValue != null) {
                    if (first) {
                        first = false;
                    } else {
                        encodedParams.append("&");
                    }
                    encodedParams.append(URLEncoder.encode(key)).append("=").append(URLEncoder.encode(parameterValue));
                }
            }

            return encodedParams.toString();
        } else {
            return null;
        }
    }

    /**
     * Here secret is the HMAC key and data is the text being signed.
     */
    public static String hmacSha1(String secret, String data)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        // HMAC-SHA1 over the UTF-8 bytes of data, keyed by the UTF-8 bytes of secret; the digest
        // is text-encoded by Base64Encoder.
        String type = "HmacSHA1";
        Mac mac = Mac.getInstance(type);
        mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), type));
        byte[] bytes = mac.doFinal(data.getBytes("UTF-8"));
        Base64Encoder encoder = new Base64Encoder();
        return encoder.encode(bytes);
    }

    /**
     * TreeMap keeps the keys sorted, so {b=2, a=1} gives "a=1&b=2", which is encoded again to
     * "a%3D1%26b%3D2" and signed with key appSecret + "&". An empty map makes substring(1) throw,
     * and a null value makes encoding throw; either is caught and "" is returned.
     */
    public static String sign(TreeMap<String, String> params, String appSecret) {
        String sign = "";
        try {
            Iterator<String> sortedParamsIter = params.keySet().iterator();
            StringBuilder sortedParam = new StringBuilder();
            while (sortedParamsIter.hasNext()) {
                String key = sortedParamsIter.next();
                sortedParam.append("&").append(percentEncode(key)).append("=")
                        .append(percentEncode(params.get(key)));
            }
            String sortedQueryString = sortedParam.substring(1); // 去除第一个多余的&符号
            String stringToSign = percentEncode(sortedQueryString);
            String signingKey = appSecret + "&";
            String signature = hmacSha1(signingKey, stringToSign);
            sign = percentEncode(signature);
            Log.i("xxx", "sortedQueryString:" + sortedQueryString);
            Log.i("xxx", "stringToSign:" + stringToSign);
            Log.i("xxx", "sign:" + signature);
            Log.i("xxx", "sig:" + sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * URLEncoder uses form encoding; the replacements turn space into "%20", "*" into "%2A" and
     * "%7E" back into "~", so "a b*~" becomes "a%20b%2A~". A literal "+" is already "%2B" and is
     * unaffected.
     */
    private static String percentEncode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A")
                .replace("%7E", "~");
    }

    /**
     * ctx must be able to host a dialog, such as an Activity; touching outside dismisses it.
     */
    public static void showDialog(Context ctx, String title, String msg) {
        AlertDialog dialog = new AlertDialog.Builder(ctx).create();
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * Only text before the first "=" is kept, which drops the padding and, when padding exists,
     * the trailing newline that Base64.DEFAULT adds. A 32-byte input encodes to 44 characters
     * ending in one "=", leaving 43.
     */
    public static String base64UrlEncode(byte[] arg) {
        String s = Base64.encodeToString(arg, Base64.DEFAULT);
        s = s.split("=")[0]; // Remove any trailing '='s
        s = s.replace("+", "-"); // 62nd char of encoding
        s = s.replace("/", "_"); // 63rd char of encoding
        return s;
    }

    /**
     * The 32-byte digest encodes to a 43-character challenge.
     */
    public static String codeChallengeFor(String codeVerifier) {
        // SHA-256 digest of the verifier
        final byte[] bytes = sha256(codeVerifier);
        return base64UrlEncode(bytes);
    }

    /**
     * Returns the 32-byte SHA-256 of the string's UTF-8 bytes; lookup and encoding exceptions are
     * printed, not thrown.
     */
    public static byte[] sha256(String s) {
        // getting instance of the algorithm sha-256
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // passing the bytes to the messageDigest
        try {
            messageDigest.update(s.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // storing the result in byte array
        return messageDigest.digest();
    }
}
