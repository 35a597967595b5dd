/*
 * Drives the game's StartPritatixPlug entry with each plug name after startGame, and checks what
 * reaches the screen, the preferences, the test backend or a callback. The dialog tests find their
 * dialog through ScreenTestBase by a view id it contains, wait for it, then read or click its
 * views. A click also idles the main looper, so a dismissal has taken effect before the next
 * assertion. Some tests call PritatixSDK.getInstance().start directly instead, because that form
 * takes a callback whose answers the test collects in a list. Within one test, earlier steps leave
 * state that later assertions depend on, such as the red-dot answers or a saved license file.
 */
package com.mu77.aam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.pritatix.backend.Backend;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.micro.MicroWebActivity;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The game's StartPritatixPlug(name, param) after AppActivity has started. */
public class StartPlugTest extends ScreenTestBase {

    @Test
    public void tipsShowsTheGamesTextUntilConfirmed() throws Exception {
        startGame();
        PlatformSDK.StartPritatixPlug("Tips", "{\"title\":\"维护公告\",\"msg\":\"今晚零点停服维护\"}");
        // btn_single marks the one-button alert; the GONE positive button checked below confirms
        // the tip offers only that single confirmation.
        Dialog tip = waitForDialog("btn_single");
        assertEquals("维护公告", text(tip, "alertdialog_title_text"));
        assertEquals("今晚零点停服维护", text(tip, "alertdialog_message"));
        assertEquals(View.GONE, tip.findViewById(id("btn_positive")).getVisibility());
        click(tip, "btn_single");
        assertFalse(tip.isShowing());
    }

    @Test
    public void cancelAccountOnAChannelShowsTheNoticeItsButtonCloses() throws Exception {
        startGame();
        PlatformSDK.StartPritatixPlug("CancelAccount", "");
        Dialog notice = waitForDialog("btn_single");
        assertEquals("如需注销账号，请前往渠道的账号中心申请注销。", text(notice, "alertdialog_message"));
        assertEquals("确定", text(notice, "btn_single"));
        // No activity was started, so on this channel CancelAccount only shows a notice instead of
        // opening an account page.
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(notice, "btn_single");
        assertFalse(notice.isShowing());
    }

    @Test
    public void showPermissionTipExplainsTheAskedPermission() throws Exception {
        startGame();
        PlatformSDK.StartPritatixPlug("ShowPermissionTip", "camera");
        // The wait also requires a non-empty tv_content, so the icon and title assertions run only
        // once the tip's text is in place.
        waitFor("the camera tip", () -> dialogWith("iv_icon") != null
                && !text(dialogWith("iv_icon"), "tv_content").isEmpty());
        Dialog tip = dialogWith("iv_icon");
        assertNotNull(((ImageView) tip.findViewById(id("iv_icon"))).getDrawable());
        assertFalse(text(tip, "alertdialog_title_text").isEmpty());
    }

    @Test
    public void privacyAndLicenseShowTheShippedTextWhenTheServerCantBeHad() throws Exception {
        startGame();
        PlatformSDK.StartPritatixPlug("Privacy", "");
        // The wait matches a fragment of the shipped privacy text, so it passes only when that
        // text is shown and not merely when an empty view appears.
        waitFor("the privacy text", () -> dialogWith("tv_html") != null
                && text(dialogWith("tv_html"), "tv_html").contains("本政策说明我们如何收集"));
        Dialog privacy = dialogWith("tv_html");
        // The privacy screen shows revoke_privacy and hides button_panel, while the license screen
        // below hides revoke_privacy; the tests tell the two screens apart this way.
        assertEquals(View.VISIBLE, privacy.findViewById(id("revoke_privacy")).getVisibility());
        assertEquals(View.GONE, privacy.findViewById(id("button_panel")).getVisibility());
        click(privacy, "back_image");
        assertFalse(privacy.isShowing());

        PlatformSDK.StartPritatixPlug("Protocol", "");
        waitFor("the license text", () -> dialogWith("tv_html") != null
                && text(dialogWith("tv_html"), "tv_html").contains("欢迎使用本游戏服务"));
        assertEquals(View.GONE, dialogWith("tv_html").findViewById(id("revoke_privacy")).getVisibility());

        // A saved license whose picture turns out to be no image still shows its text.
        File saved = new File(activity.getFilesDir(), "protocols/pritatix/v1/license/channel/aam120001.txt");
        // Files.write does not create directories, so the protocols/... parent directories are
        // created first.
        saved.getParentFile().mkdirs();
        // The saved HTML has an img whose src points at the test backend's /micro/red path, so
        // showing it makes the dialog request that picture.
        Files.write(saved.toPath(), "<p>已保存的协议</p><img src=\"http://127.0.0.1:18930/micro/red\">".getBytes(StandardCharsets.UTF_8));
        PlatformSDK.StartPritatixPlug("License", "");
        waitFor("the saved license", () -> dialogWith("tv_html") != null
                && text(dialogWith("tv_html"), "tv_html").contains("已保存的协议"));
        // The backend recording /micro/red proves the picture was requested; the sleep and the
        // idle give the failed image load time to reach the main thread before the test checks
        // that the dialog is still showing.
        waitFor("the picture's request", () -> Backend.REQUESTS.stream().anyMatch(r -> r.path.equals("/micro/red")));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogWith("tv_html").isShowing());
    }

    @Test
    public void microCommunityRedDotClearsOnceTheEntryPageIsOpened() throws Exception {
        startGame();
        // who is a deliberately unclosed JSON prefix; each call appends its own action, optionally
        // screenOrientation, and the closing brace.
        String who = "{\"nickname\":\"小明\",\"token\":\"t1\",\"userId\":\"u1\"";
        List<Object> dots = new ArrayList<>();
        // With action "0" the plug answers the red-dot state through the callback, and the first
        // answer here is "1".
        PritatixSDK.getInstance().start("MicroCommunity", who + ",\"action\":\"0\"}", dots::add);
        waitFor("the red dot", () -> dots.size() == 1);
        assertEquals("1", dots.get(0));

        PlatformSDK.StartPritatixPlug("MicroCommunity", who + ",\"action\":\"1\",\"screenOrientation\":\"1\"}");
        // peek leaves the intent queued, so getNextStartedActivity on the next line can still take
        // it.
        waitFor("the community page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(MicroWebActivity.class.getName(), page.getComponent().getClassName());
        // The page url is the backend's /micro/page with the userId from the parameter appended as
        // a query, here u1.
        assertEquals(Backend.URL + "/micro/page?userId=u1", page.getStringExtra("url"));
        assertEquals("1", page.getStringExtra("screenOrientation"));

        // Asking again after the page was opened now gives "0", which shows that opening the entry
        // page cleared the dot.
        PritatixSDK.getInstance().start("MicroCommunity", who + ",\"action\":\"0\"}", dots::add);
        waitFor("the red dot again", () -> dots.size() == 2);
        assertEquals("0", dots.get(1));
    }

    @Test
    public void putPhoneNumStoresOnlyAPhoneNumber() throws Exception {
        startGame();
        PlatformSDK.StartPritatixPlug("PutPhoneNumForLoginDialog", "13800138000");
        // "12ab" is sent after the valid number; the stored value staying 13800138000 shows the
        // malformed input is not written.
        PlatformSDK.StartPritatixPlug("PutPhoneNumForLoginDialog", "12ab");
        // An always-true wait lets queued work run before the preference is read.
        waitFor("the UI thread", () -> true);
        // The null default makes a missing write fail the assertion instead of matching some
        // stored default.
        assertEquals("13800138000", activity.getSharedPreferences("share_data", 0)
                .getString("TAP_CLOUND_PHONE_SET", null));
    }

    @Test
    public void anUnknownNameAnswers10() throws Exception {
        startGame();
        List<Object> answers = new ArrayList<>();
        PritatixSDK.getInstance().start("NoSuchPlug", "", answers::add);
        // The answer is read at index 0 without any wait, so for an unknown name "10" arrives
        // synchronously within start.
        assertEquals("10", answers.get(0));
    }
}
