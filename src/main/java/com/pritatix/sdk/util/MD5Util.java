package com.pritatix.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Util {

    /**
     * 32位大写MD5，需要小写时由调用方转换
     */
    public static String getMD5(String content) {
        return md5(content, "%02X");
    }

    /**
     * 32位小写MD5
     */
    public static String getMd5(String content) {
        return md5(content, "%02x");
    }

    private static String md5(String content, String format) {
        if (content == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(format, b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
