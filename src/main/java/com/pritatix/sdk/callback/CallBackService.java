package com.pritatix.sdk.callback;

/**
 * Services report their results here, so they can be passed on to the plugins.
 */
public interface CallBackService {
    void registerCallBack(String msg, IPritaTixCallback callback);

    /**
     * ChannelService calls these before the game's own callback, passing that callback along.
     */
    void loginCallBack(String msg, IPritaTixCallback callback);

    void payCallBack(String msg, IPritaTixCallback callback);

    void cancelCallBack(String msg, IPritaTixCallback callback);

    void logoutCallBack(String msg, IPritaTixCallback callback);

    void quitCallBack(String msg, IPritaTixCallback callback);
}
