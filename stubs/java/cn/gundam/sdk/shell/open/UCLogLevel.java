/*
 * Stand-in for the UC game SDK (a sign-in and billing service): its log level.
 */
package cn.gundam.sdk.shell.open;

public enum UCLogLevel {
    DEBUG
}
