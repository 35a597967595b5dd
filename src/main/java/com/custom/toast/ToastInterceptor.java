package com.custom.toast;

import android.widget.Toast;

/**
 * Toast 拦截器
 */
public class ToastInterceptor implements IToastInterceptor {

    /**
     * 拦截吐司的时机
     *
     * @param toast       当前需要显示的吐司
     * @param text        吐司的文本
     */
    @Override
    public boolean intercept(Toast toast, CharSequence text) {
        //返回true就是拦截，false就是不拦截
        return text == null || "".equals(text.toString());
    }
}
