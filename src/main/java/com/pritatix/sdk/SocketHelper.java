package com.pritatix.sdk;

import com.pritatix.lthook.SocketHooker;
import com.pritatix.sdk.plug.PlugManager;

/**
 * Starts the native socket hook that checks the country of each server IP, and holds the salts
 * used in signatures.
 */
public class SocketHelper {

    private SocketHelper() {
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, made thread-safe by class
     * loading.
     */
    private static class SocketHelperHolder {
        private static final SocketHelper INSTANCE = new SocketHelper();
    }

    public static SocketHelper getInstance() {
        return SocketHelperHolder.INSTANCE;
    }

    /**
     * SDK配置校验的签名盐
     */
    public static String G1() {
        return "aam#cfg@1";
    }

    /**
     * 支付cookie的签名盐
     */
    public static String G3() {
        return "aam#pay@3";
    }

    public void Run() {
        // The context is set before the static Run so the hook has it when it starts.
        SocketHooker.getInstance().setContext(PlugManager.getInstance().getActivity());
        SocketHooker.Run();
    }
}
