/*
 * Placeholder drawable that draws nothing until setDrawable supplies the loaded image; after that,
 * draw delegates to that image.
 */
package com.pritatix.sdk.view;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 网络图片的占位 Drawable，图片加载完成后通过 setDrawable 替换绘制内容
 */
public class URLDrawable extends BitmapDrawable {

    private Drawable mDrawable;

    public URLDrawable() {
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mDrawable != null) {
            mDrawable.draw(canvas);
        }
    }
}
