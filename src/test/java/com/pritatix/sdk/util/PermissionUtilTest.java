/*
 * Checks PermissionUtil's tip dialogs and its runtime request flow on a bare Robolectric activity.
 * Tip answers go through collect into answers, one map per finished tip, with the agreed
 * permissions under AGREE. The helpers idle the main looper before reading the latest dialog and
 * after each click, so any posted show or dismiss work has run. The request test works the flow by
 * hand: it reads the request the shadow activity recorded, then feeds onRequestPermissionsResult,
 * which fires the grant or denial callback waiting for that code.
 */
package com.pritatix.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.pritatix.sdk.callback.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The permission tip (agree / refuse, by permission or by name) and the runtime request with its
 * pending grant and denial callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    private Activity activity;
    /**
     * Shared by every tip call in a test, so a test indexes answers in the order its tips
     * finished.
     */
    private final List<Map<String, String[]>> answers = new ArrayList<>();
    private final Callable<Map<String, String[]>> collect = new Callable<Map<String, String[]>>() {
        @Override
        public void call(Map<String, String[]> data) {
            answers.add(data);
        }
    };

    @Before
    public void setUp() {
        PropertiesUtil.defaultProperties(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * getLatestDialog returns the most recently created dialog, so after a click that opens the
     * next tip, this returns the new one.
     */
    private Dialog shownTip() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        return tip;
    }

    private String text(Dialog tip, String id) {
        // View ids are looked up by name through ResUtil at run time, not through generated R
        // constants.
        return ((TextView) tip.findViewById(ResUtil.getResId(activity, "id", id))).getText().toString();
    }

    private void click(Dialog tip, String id) {
        tip.findViewById(ResUtil.getResId(activity, "id", id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tipAnswersTheAgreedPermissionsOrAnEmptyMap() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionUtil.showPrivacyPermissionTip(activity, "保存图片需要存储权限", storage, collect);
        Dialog tip = shownTip();
        // Title (and icon) from the permissions.json entry that holds the permission.
        assertEquals("存储权限", text(tip, "alertdialog_title_text"));
        assertEquals("保存图片需要存储权限", text(tip, "tv_content"));
        click(tip, "btn_positive");
        assertArrayEquals(storage, answers.get(0).get("AGREE"));

        PermissionUtil.showPrivacyPermissionTip(activity, "保存图片需要存储权限", storage, collect);
        click(shownTip(), "btn_cancle");
        // Refusing answers an empty map rather than null, so callers test isEmpty.
        assertTrue(answers.get(1).isEmpty());
    }

    @Test
    public void tipsByNameAskInTurnAndAnswerOnceWithWhatWasAgreed() {
        // Names are looked up in permissions.json. unknown has no entry there, so only two tips
        // appear: camera, then storage.
        PermissionUtil.showPrivacyPermissionTip(activity, new String[]{"camera", "unknown", "storage"}, collect);
        Dialog camera = shownTip();
        assertEquals("相机权限", text(camera, "alertdialog_title_text"));
        click(camera, "btn_positive");
        Dialog storage = shownTip();
        assertNotSame(camera, storage);
        assertEquals("存储权限", text(storage, "alertdialog_title_text"));
        // No answer after the first tip, because the name-based form waits for the last tip and
        // then answers once.
        assertTrue(answers.isEmpty());
        click(storage, "btn_cancle");
        assertEquals(1, answers.size());
        // Only camera was agreed, so AGREE holds just CAMERA, and the refused storage tip adds
        // nothing.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, answers.get(0).get("AGREE"));
    }

    @Test
    public void requestAsksTheSystemAndHandsTheResultToThePendingCallback() {
        final List<String> events = new ArrayList<>();
        PermissionUtil.PermissionGrant grant = code -> events.add("granted " + code);
        PermissionUtil.PermissionDenied handled = code -> events.add("denied " + code);

        // Code 256 asks for WRITE_EXTERNAL_STORAGE here and code 4 for READ_PHONE_STATE below. The
        // 0 argument is the same in every call.
        PermissionUtil.requestPermission(activity, 256, "需要存储权限", 0, grant, handled);
        ShadowActivity.PermissionsRequest storage = shadowOf(activity).getLastRequestedPermission();
        assertEquals(256, storage.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storage.requestedPermissions);
        // requestPermission only asks the system; the callbacks wait until
        // onRequestPermissionsResult arrives with the same code.
        assertTrue(events.isEmpty());
        PermissionUtil.onRequestPermissionsResult(activity, 256, storage.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A result nobody waits for any more changes nothing.
        PermissionUtil.onRequestPermissionsResult(activity, 256, storage.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("denied 256"), events);

        PermissionUtil.requestPermission(activity, 4, "需要电话权限", 0, grant, handled);
        ShadowActivity.PermissionsRequest phone = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, phone.requestedPermissions);
        // Granting in the shadow application makes the later permission check pass, which lets the
        // third request skip the system.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PermissionUtil.onRequestPermissionsResult(activity, 4, phone.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Already granted: answered at once, the system is not asked again.
        PermissionUtil.requestPermission(activity, 4, "需要电话权限", 0, grant, handled);
        assertSame(phone, shadowOf(activity).getLastRequestedPermission());
        assertEquals(Arrays.asList("denied 256", "granted 4", "granted 4"), events);

        // A code without a permission is a denial; unhandled, the rationale is shown.
        PermissionUtil.requestPermission(activity, 8, "需要权限", 0, grant, code -> false);
        assertEquals("需要权限", ShadowToast.getTextOfLatestToast());
        assertEquals(3, events.size());
    }
}
