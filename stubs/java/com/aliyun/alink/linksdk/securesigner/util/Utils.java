// Stand-in for the Aliyun IoT SDK's signing utils (the SDK is not available): real MD5 / HMAC hex digests.
package com.aliyun.alink.linksdk.securesigner.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Computes MD5, HMAC-SHA1 and HMAC-SHA256 as lowercase hex over UTF-8 input, rethrowing any JCA
 * failure as IllegalStateException.
 */
public class Utils {

    public static String getMD5String(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hmacSha1(String key, String data) {
        return hmac("HmacSHA1", key.getBytes(StandardCharsets.UTF_8), data.getBytes(StandardCharsets.UTF_8));
    }

    public static String hmacSha256(byte[] key, byte[] data) {
        return hmac("HmacSHA256", key, data);
    }

    private static String hmac(String algorithm, byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            return toHex(mac.doFinal(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
