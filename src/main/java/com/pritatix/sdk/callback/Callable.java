/*
 * A single-method callback that delivers one result of type T.
 */
package com.pritatix.sdk.callback;

/**
 * 通用结果回调
 */
public interface Callable<T> {
    void call(T data);
}
