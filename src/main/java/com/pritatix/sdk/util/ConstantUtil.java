/*
 * Holds the SDK's shared log tag as a public, non-final static field.
 */
package com.pritatix.sdk.util;

public class ConstantUtil {
    public static String TAG = "PritatixSDK";
}
