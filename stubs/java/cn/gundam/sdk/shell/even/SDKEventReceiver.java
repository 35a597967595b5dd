/*
 * Stand-in for the UC game SDK (a sign-in and billing service): the base of a result receiver.
 * Subclasses declare methods marked @Subscribe(event = N), private ones too.
 */
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
