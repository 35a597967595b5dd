/*
 * Stand-in for the UC game SDK (a sign-in and billing service): a named parameter set
 * (init, pay, role data).
 */
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
