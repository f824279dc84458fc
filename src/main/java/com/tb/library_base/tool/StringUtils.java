package com.tb.library_base.tool;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.nio.charset.StandardCharsets;

public class StringUtils {
    /**
     * 将数组去0并转化为字符串
     *
     */
    public static String byteToStr(byte[] bytes) {
        try {
            byte[] trimmed = byteRemoveFilled(bytes);
            // Decodes the original array up to the trimmed length: only trailing zeros are
            // dropped, while zeros inside are kept.
            return new String(bytes, 0, trimmed.length, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any exception, including a null array, yields "".
            return "";
        }

    }


    /**
     * Cuts trailing 0x00 bytes: with five bytes whose last two are zero, the first three are kept.
     * An all-zero array gives an empty array.
     */
    public static byte[] byteRemoveFilled(byte[] byteArray) {
        int realLength = 0;
        for (int i = byteArray.length - 1; i >= 0; i--) {
            if (byteArray[i] != 0x00) {
                realLength = i + 1;
                break;
            }
        }
        byte[] newByteArray = new byte[realLength];
        System.arraycopy(byteArray, 0, newByteArray, 0, realLength);
        return newByteArray;
    }

    /**
     * 判断字符串是否为 null或长度为0 <br>
     * 如果字符串为null 或长度为 0, 则返回true ,否则返回 false
     */
    public static boolean isEmpty(CharSequence str) {
        return isEmpty(str, false);

    }

    /**
     * 判断字符串是否为 null或长度为0 <br>
     * 如果字符串为null 或长度为 0, 则返回true ,否则返回 false
     */
    public static boolean isEmpty(CharSequence str, boolean trim) {
        if (trim && str != null) {
            str = String.valueOf(str).trim();
        }
        // The literal text "null" also counts as empty.
        return TextUtils.isEmpty(str) || "null".contentEquals(str);
    }


    public static <T> boolean isBadJson(String json, Class<T> tClass) {
        if (isEmpty(json)) {
            return true;
        }
        try {
            // Only JsonParseException and its subclasses mark the JSON as bad; any other exception
            // propagates.
            new Gson().fromJson(json, tClass);
            return false;
        } catch (JsonParseException e) {
            return true;
        }
    }

    // Capitalize the first letter of each word
    public static String capitalize(CharSequence str) {
        StringBuilder capBuffer = new StringBuilder();
        if (!isEmpty(str)) {
            // Every word, the last included, is followed by one space, so "ab cd" becomes "Ab Cd
            // ".
            for (String s : str.toString().split(" ")) {
                // A leading or doubled space gives an empty word, which keeps only its space.
                if (s.isEmpty()) {
                    capBuffer.append(" ");
                    continue;
                }
                char first = Character.toUpperCase(s.charAt(0));
                String rest = s.substring(1);
                capBuffer.append(first);
                capBuffer.append(rest);
                capBuffer.append(" ");
            }
        }
        return capBuffer.toString();
    }
}
