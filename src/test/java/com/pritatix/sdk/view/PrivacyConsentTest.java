/*
 * Runs the first-run privacy consent flow that dealPrivacy starts on a bare splash activity.
 * Agreeing starts AppActivity and finishes the splash, and a later splash goes straight to the
 * game with no dialog. Declining, and then refusing the reminder on a second decline, closes the
 * splash without starting anything.
 */
package com.pritatix.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.mu77.aam.AppActivity;
import com.mu77.aam.ScreenTestBase;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.util.PropertiesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** SdkConfigManager.dealPrivacy from a splash page, before the game starts. */
public class PrivacyConsentTest extends ScreenTestBase {

    /**
     * Each call builds a new splash, acting as a fresh launch, while the consent record persists
     * between calls within a test.
     */
    private Activity splash() {
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        PropertiesUtil.defaultProperties(splash);
        SdkConfigManager.getInstanse().dealPrivacy(splash);
        return splash;
    }

    @Test
    public void firstRunAsksForConsentThenStartsTheGameAndLaterGoesStraightIn() {
        Activity splash = splash();
        waitFor("the consent text", () -> dialogWith("tv_html") != null
                && text(dialogWith("tv_html"), "tv_html").contains("点击“同意”即表示"));
        Dialog consent = dialogWith("tv_html");
        // Nothing starts before consent; peek leaves any queued intent in place for the later
        // read.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        click(consent, "btn_positive");
        assertFalse(consent.isShowing());
        Intent game = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity next = splash();
        // The earlier agreement is remembered, so the second launch shows no consent dialog.
        assertNull(dialogWith("tv_html"));
        assertEquals(AppActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningTwiceClosesTheSplashWithoutTheGame() {
        Activity splash = splash();
        Dialog consent = waitForDialog("tv_html");
        click(consent, "btn_negative");
        Dialog remind = waitForDialog("alertdialog_message");
        assertEquals("您需要同意《隐私政策》后才能继续使用我们的服务。", text(remind, "alertdialog_message"));
        // The reminder's positive button returns to the consent dialog, which is still showing,
        // and the splash stays open.
        click(remind, "btn_positive");
        assertTrue(consent.isShowing());
        assertFalse(splash.isFinishing());

        click(consent, "btn_negative");
        // On the second decline the reminder is refused with its negative button, which closes the
        // consent dialog and finishes the splash.
        click(waitForDialog("alertdialog_message"), "btn_negative");
        assertFalse(consent.isShowing());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
