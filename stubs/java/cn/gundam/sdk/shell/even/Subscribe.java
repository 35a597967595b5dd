/*
 * Stand-in for the UC game SDK (a sign-in and billing service): marks a receiver method with the
 * event number it handles; UCGameSdk (the stand-in) calls it.
 */
package cn.gundam.sdk.shell.even;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    int event();
}
