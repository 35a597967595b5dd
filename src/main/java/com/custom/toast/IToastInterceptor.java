package com.custom.toast;

import android.widget.Toast;

/**
 * Toast 拦截器接口
 */
public interface IToastInterceptor {

    /**
     * 返回true拦截吐司，false不拦截
     */
    boolean intercept(Toast toast, CharSequence text);
}
