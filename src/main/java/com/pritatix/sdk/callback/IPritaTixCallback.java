/*
 * The game-side receiver; ChannelService wraps it so that CallBackService sees each result before
 * the game does.
 */
package com.pritatix.sdk.callback;

/**
 * 游戏接收SDK结果的回调，参数均为JSON字符串
 */
public interface IPritaTixCallback {
    void loginCallBack(String result);

    void payCallBack(String result);

    void loginOutCallBack(String result);

    void quitCallBack(String result);
}
