/*
 * Html.ImageGetter that supplies images for HTML shown in a TextView. Each image gets a
 * URLDrawable placeholder with a fixed size computed from the screen width. The real picture goes
 * into it either at once, from an inline base64 data URI, or later, from a URL fetched on a
 * background thread. After a picture is set, the TextView is invalidated and given its own text
 * again, so the layout is redone with the image in place.
 */
package com.pritatix.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.TextView;

import com.pritatix.sdk.util.BaseUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class URLImageGetter implements Html.ImageGetter {
    Context context;
    TextView tv_image;
    private int mHeight;
    private int mWidth;
    /**
     * A single worker thread, so URL images are fetched one at a time in request order.
     */
    ExecutorService pool = Executors.newSingleThreadExecutor();

    public  URLImageGetter(TextView textView, Context context){
        tv_image = textView;
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Example: a 1080-pixel-wide display gives mWidth 1020, and below mHeight = 1020*1753/1240
        // = 1441 after integer division.
        mWidth = wm.getDefaultDisplay().getWidth() - 60;

        int fW = 1240;
        int fH = 1753;
        mHeight = mWidth * fH / fW;
    }


    @Override
    public Drawable getDrawable(final String source) {
        final URLDrawable urlDrawable = new URLDrawable();
        if(source.matches("data:image.*base64.*"))
        {
            // The greedy .* removes everything up to and including the last "base64" in the
            // string.
            String code = source.replaceAll("data:image.*base64", "");
            byte[] decode = Base64.decode(code, Base64.DEFAULT);
            // Decoding runs on the calling thread, so the drawable is set on the placeholder
            // before it is returned.
            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            Drawable d =  new BitmapDrawable(context.getResources(), bitmap);
            d.setBounds(0, 0, mWidth, mHeight);
            urlDrawable.setDrawable(d);
            urlDrawable.setBounds(0, 0, mWidth, mHeight);
            tv_image.invalidate();
            tv_image.setText(tv_image.getText());
        }else
        {
            //使用线程池
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    BaseUtil.logErrorMsg("matl", ">>>>>>>>>>>>>线程名: " + Thread.currentThread().getName()+"  url: "+source );
                    //访问url链接,获取图片内容
                    try {
                        // Runs on the pool thread; the result goes to the TextView's UI thread
                        // through post, since views may only be changed there.
                        InputStream is = (InputStream) new URL(source).getContent();
                        //得到一个drawable对象
                        Drawable d = Drawable.createFromResourceStream(context.getResources(),null, is, "src",null);
                        tv_image
                                .post(new Runnable() {
                                    public void run() {
                                        // null when the content is no image: the text stays without it
                                        if (d == null) return;
                                        d.setBounds(0, 0, mWidth , mHeight);
                                        //重新设置,绘制显示
                                        urlDrawable.setDrawable(d);
                                        urlDrawable.setBounds(0, 0, mWidth, mHeight);
                                        // 需要重新绘制图片(使得图片更新)
                                        tv_image.invalidate();
                                        //更新TextView
                                        tv_image.setText(tv_image.getText());
                                    }
                                });
                        // Closed on the worker thread right after posting; the posted task uses
                        // only the drawable already built from the stream.
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Returned at once; for a URL it stays without a picture until the posted task sets one.
        return urlDrawable;

    }
}
