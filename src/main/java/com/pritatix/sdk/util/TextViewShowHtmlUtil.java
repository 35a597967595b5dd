/*
 * Renders an HTML string into one TextView. Html.fromHtml parses it, with URLImageGetter supplying
 * the images. Each URLSpan is then replaced by a MyURLSpan over the same range. A
 * LinkMovementMethod makes those links react to taps.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.pritatix.sdk.view.MyURLSpan;
import com.pritatix.sdk.view.URLImageGetter;

/**
 * 把协议HTML显示到TextView：图片由URLImageGetter加载，链接换成MyURLSpan
 */
public class TextViewShowHtmlUtil {
    private final Context mContext;
    private final TextView mTextView;

    public TextViewShowHtmlUtil(Context context, TextView textView) {
        mContext = context;
        mTextView = textView;
    }

    public void showProtocolTip(String html) {
        // A null html is treated as empty text. Wrapping the result in SpannableStringBuilder
        // gives a mutable copy whose spans can be swapped.
        SpannableStringBuilder text = new SpannableStringBuilder(
                Html.fromHtml(html == null ? "" : html, new URLImageGetter(mTextView, mContext), null));
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            // Start, end and flags are read before removeSpan, because a removed span no longer
            // has a position to read. The replacement keeps the original URL and range.
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(new MyURLSpan(span.getURL(), mContext), start, end, flags);
        }
        mTextView.setText(text);
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
