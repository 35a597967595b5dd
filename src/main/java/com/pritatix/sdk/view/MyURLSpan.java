/*
 * A clickable text span that acts on its stored target string when tapped. Strings starting with
 * "http" open through an ACTION_VIEW intent, and URLs containing either of two markers first get
 * the SDK channel number appended. The keywords "switchToLicense" and "switchToPrivacy", matched
 * ignoring case, instead open a PrivacyPolicyDialog of type 3 or 1 on the UI thread. Drawing uses
 * a fixed link color with no underline.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pritatix.sdk.SdkConfigManager;

public class MyURLSpan extends ClickableSpan {

    private String mUrl;
    private Context mContext;

    public MyURLSpan(String url, Context context) {
        mContext = context;
        mUrl = url;
    }

    @Override
    public void onClick(View widget) {
        try {
            String url = mUrl;
            if (url.startsWith("http")) {
                if (url.contains("channelAnnex") || url.contains("channel_destroy")) {
                    url = url + SdkConfigManager.getInstanse().getChannelNo();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(intent);
            } else if(mUrl.equalsIgnoreCase("switchToLicense")) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new PrivacyPolicyDialog((Activity) mContext, false, false).show(3,null);
                    }
                });
            } else if(mUrl.equalsIgnoreCase("switchToPrivacy")) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new PrivacyPolicyDialog((Activity) mContext, false, false).show(1,null);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#6d3ff3"));
        ds.setUnderlineText(false);
    }
}
