package com.pritatix.sdk.util;

public class PreCheck {

    /**
     * 任一参数为null、空串或仅含空白时返回true
     */
    public static boolean isAnyBlank(String... values) {
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (value == null || value.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 同isAnyBlank，另把String.valueOf(null)得到的"null"视为空
     */
    public static boolean isAnyBlankOrNull(String... values) {
        if (isAnyBlank(values)) {
            return true;
        }
        for (String value : values) {
            if ("null".equalsIgnoreCase(value.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否全为数字，null或空串返回false
     */
    public static boolean isNum(String value) {
        return value != null && value.matches("[0-9]+");
    }

    /**
     * 是否为11位手机号
     */
    public static boolean isPhoneNum(String value) {
        return value != null && value.matches("1[3-9][0-9]{9}");
    }
}
