/*
 * Checks that two BaseToastStyle subclasses carry their values onto a Toast built by hand. It also
 * checks that ToastInterceptor blocks empty and null text but lets non-empty text through.
 * styledToast copies each style value onto a TextView, its GradientDrawable background and the
 * Toast gravity. The test then reads those values back under Robolectric.
 */
package com.custom.toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.toast.style.BaseToastStyle;
import com.custom.toast.style.ToastAliPayStyle;
import com.custom.toast.style.ToastBlackStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** README's toast example: a style applied to a toast, and the interceptor dropping empty text. */
@RunWith(RobolectricTestRunner.class)
public class ToastStyleTest {

    /**
     * Start padding is reused for the end and top padding for the bottom, so two style values give
     * symmetric padding.
     */
    private static Toast styledToast(Context context, BaseToastStyle style, CharSequence text) {
        TextView view = new TextView(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(style.getBackgroundColor());
        background.setCornerRadius(style.getCornerRadius());
        view.setBackground(background);
        view.setTextColor(style.getTextColor());
        // The unit is pixels because getTextSize already returns pixels. Any scaled unit would
        // scale it a second time: 32 px read as sp at a scaled density of 2 would become 64 px.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getTextSize());
        view.setPadding(style.getPaddingStart(), style.getPaddingTop(), style.getPaddingStart(), style.getPaddingTop());
        view.setZ(style.getZ());
        view.setText(text);
        Toast toast = new Toast(context);
        toast.setView(view);
        // The x offset is fixed at 0; only the style's y offset applies.
        toast.setGravity(style.getGravity(), 0, style.getYOffset());
        return toast;
    }

    @Test
    public void styleReachesTheToastAndEmptyTextIsIntercepted() {
        Context context = RuntimeEnvironment.getApplication();
        // Expected pixel values are dp times density, truncated to int. At density 2, for example,
        // 100 dp gives 200 px and 10 dp gives 20 px.
        float density = context.getResources().getDisplayMetrics().density;

        Toast aliPay = styledToast(context, new ToastAliPayStyle(context), "hello");
        TextView view = (TextView) aliPay.getView();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, aliPay.getGravity());
        assertEquals((int) (100 * density), aliPay.getYOffset());
        assertEquals(Color.WHITE, view.getCurrentTextColor());
        // Text size is compared within 0.01 because it is a float produced by sp scaling.
        assertEquals(16 * context.getResources().getDisplayMetrics().scaledDensity, view.getTextSize(), 0.01f);
        assertEquals((int) (16 * density), view.getPaddingStart());
        assertEquals((int) (10 * density), view.getPaddingTop());
        assertEquals(0xEE575757, ((GradientDrawable) view.getBackground()).getColor().getDefaultColor());
        assertEquals(30f, view.getZ(), 0f);

        // A style that keeps the base defaults is centred with no offset.
        Toast black = styledToast(context, new ToastBlackStyle(context), "");
        assertEquals(Gravity.CENTER, black.getGravity());
        assertEquals(0, black.getYOffset());

        IToastInterceptor interceptor = new ToastInterceptor();
        // true from intercept means the toast is dropped, so "hello" must return false while ""
        // and null return true.
        assertFalse(interceptor.intercept(aliPay, "hello"));
        assertTrue(interceptor.intercept(black, ""));
        assertTrue(interceptor.intercept(black, null));
    }
}
