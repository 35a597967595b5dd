/*
 * Callable that receives an Object result and leaves it unused.
 */
package com.mu77.aam;

import com.pritatix.sdk.callback.Callable;

class CallableStart implements Callable<Object> {
    @Override
    public void call(Object result) {
    }
}
