/*
 * Callable that receives a String result and leaves it unused.
 */
package com.mu77.aam;

import com.pritatix.sdk.callback.Callable;

class CallableChannelExtInfo implements Callable<String> {
    @Override
    public void call(String result) {
    }
}
