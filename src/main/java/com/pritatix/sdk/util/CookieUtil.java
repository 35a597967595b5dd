/*
 * Builds MD5 signature strings from request fields using MD5Util. Most methods join their fields
 * as "(" + a "%" b "%" ... + ")", some followed by the current compact date from DateUtil, and
 * hash the result. Every method except createPayCookie returns an empty string if anything throws.
 */
package com.pritatix.sdk.util;

import com.pritatix.sdk.SocketHelper;

import java.util.Date;

public class CookieUtil {

    /**
     * Unlike the other methods, the fields and SocketHelper.G3() are concatenated directly, with
     * no brackets or separators, before hashing.
     */
    public static String createPayCookie(String orderId, String amount, String userId) {

        String payCookie = MD5Util.getMD5(orderId + amount + userId + SocketHelper.G3());

        return payCookie;
    }


    /**
     * Example input: mobile "138", randNo "42" hash the string "(138%42%" + date + ")"; the date
     * part means the result depends on the current DateUtil.getDateStrCompact value.
     */
    public static String encryptMobileCookie(String mobile, String randNo) {
        String sign = "";
        try {
            StringBuffer buf = new StringBuffer();

            buf.append("")
                    .append("(")
                    .append(mobile)
                    .append("%")
                    .append(randNo)
                    .append("%")
                    .append(DateUtil.getDateStrCompact(new Date()))
                    .append(")");

            sign = MD5Util.getMD5(buf.toString());
        } catch (Exception localException) {
        }
        return sign;
    }

    /**
     * Same layout as the two-argument overload, with pw placed between randNo and the date.
     */
    public static String encryptMobileCookie(String mobile, String randNo, String pw) {
        String sign = "";
        try {
            StringBuffer buf = new StringBuffer();

            buf.append("")
                    .append("(")
                    .append(mobile)
                    .append("%")
                    .append(randNo)
                    .append("%")
                    .append(pw)
                    .append("%")
                    .append(DateUtil.getDateStrCompact(new Date()))
                    .append(")");

            sign = MD5Util.getMD5(buf.toString());
        } catch (Exception localException) {
        }
        return sign;
    }

    /**
     * 获取各个方法的签名(防篡改)
     */
    public static String encryptMsg(String orderNo, String amount) {
        // Stays empty if building or hashing throws, so callers receive "" rather than an
        // exception.
        String sign = "";
        try {
            StringBuffer buf = new StringBuffer();

            buf.append("")
                    .append("(")
                    .append(orderNo)
                    .append("%")
                    .append(amount)
                    .append("%")
                    .append(DateUtil.getDateStrCompact(new Date()))
                    .append(")");

            sign = MD5Util.getMD5(buf.toString());
        } catch (Exception localException) {
        }
        return sign;
    }

    /**
     * Builds exactly the same input as encryptMsg; the two methods differ only in calling
     * MD5Util.getMd5 rather than getMD5.
     */
    public static String encryptMsgMd5(String orderNo, String amount) {
        String sign = "";
        try {
            StringBuffer buf = new StringBuffer();

            buf.append("")
                    .append("(")
                    .append(orderNo)
                    .append("%")
                    .append(amount)
                    .append("%")
                    .append(DateUtil.getDateStrCompact(new Date()))
                    .append(")");

            sign = MD5Util.getMd5(buf.toString());
        } catch (Exception localException) {
        }
        return sign;
    }

    /**
     * No date is included, so the same accounts, time and key always give the same hash; the
     * caller supplies time.
     */
    public static String encryptLoginCookie(String accounts, String time, String key) {
        String sign = "";
        try {
            StringBuffer buf = new StringBuffer();

            buf.append("")
                    .append("(")
                    .append(accounts)
                    .append("%")
                    .append(time)
                    .append("%")
                    .append(key)
                    .append(")");

            sign = MD5Util.getMD5(buf.toString());
        } catch (Exception localException) {
        }
        return sign;
    }


}
