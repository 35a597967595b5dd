/*
 * Stand-in for the UC game SDK (a sign-in and billing service): screen orientation of its pages.
 */
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    LANDSCAPE, PORTRAIT
}
