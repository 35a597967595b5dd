/*
 * Runs three SDK dialogs, inside a started game or on a bare activity for the alert, and checks
 * them through clicks, toasts and the requests the backend recorded. Activation rejects an empty
 * key, then saves an encrypted auto-login token derived from sid and key and signs in again. The
 * ID-card dialog accepts only a named, well-formed number and reports the age. A two-button alert
 * calls only the pressed button's listener.
 */
package com.pritatix.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.mu77.aam.ScreenTestBase;
import com.pritatix.backend.Backend;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

/** ActivateDialog, realNameAuth's ID-card dialog and CustomAlertDialog with two buttons. */
public class SdkDialogsTest extends ScreenTestBase {

    @Test
    public void activateNeedsAKeyThenSavesTheTokenAndSignsInAgain() throws Exception {
        startGame();
        List<String> logins = new ArrayList<>();
        UserBean user = new UserBean();
        user.setSid("sid-7");
        ActivateDialog activate = new ActivateDialog(activity, new IPritaTixCallback() {
            public void loginCallBack(String msg) { logins.add(msg); }
            public void payCallBack(String msg) { }
            public void loginOutCallBack(String msg) { }
            public void quitCallBack(String msg) { }
        });
        activate.setUserBean(user);
        activate.showActivatePage();
        Dialog page = waitForDialog("lt_activate_edit");
        // Submitting with the key field empty stops at the toast.
        click(page, "lt_common_submit");
        waitForToast("请输入激活码");

        ((EditText) page.findViewById(id("lt_activate_edit"))).setText("KEY-1");
        laterClick();
        click(page, "lt_common_submit");
        waitForToast("激活成功");
        // The saved user is AES text under autoLoginUser. Its token is the lower-case MD5 of the
        // sid followed by the key, here sid-7KEY-1.
        String saved = AesUtil.decrypt(activity.getSharedPreferences("pritatix", 0).getString("autoLoginUser", null));
        assertEquals(md5("sid-7KEY-1"), new JSONObject(saved).getString("token"));
        assertTrue(Backend.REQUESTS.stream().anyMatch(r -> r.path.equals("/aes/user/activate") && r.body.contains("KEY-1")));
        waitFor("the new sign-in", () -> !logins.isEmpty());
        assertFalse(page.isShowing());
    }

    @Test
    public void realNameAuthTakesOnlyAValidIdCardAndGivesTheAge() throws Exception {
        startGame();
        List<Object> results = new ArrayList<>();
        PritatixSDK.getInstance().realNameAuth(results::add);
        Dialog card = waitForDialog("lt_id_card_number");
        EditText number = card.findViewById(id("lt_id_card_number"));
        // A well-formed number with no name is refused on the name first.
        number.setText("11010519491231002X");
        click(card, "lt_common_submit");
        waitForToast("请输入真实姓名");

        ((EditText) card.findViewById(id("lt_id_card_name"))).setText("张三");
        // Differs from the accepted number only in its last character, the check character, and is
        // refused.
        number.setText("110105194912310021");
        laterClick();
        click(card, "lt_common_submit");
        waitForToast("请输入正确的身份证号");
        assertTrue(results.isEmpty());

        // A lower-case x is accepted as the final character.
        number.setText("11010519491231002x");
        laterClick();
        click(card, "lt_common_submit");
        assertFalse(card.isShowing());
        JSONObject result = new JSONObject((String) results.get(0));
        assertEquals("1", result.getString("status"));
        // The age is whole years from the birth date in the number, 31 December 1949, to today,
        // counted as Period.between counts them.
        assertEquals(Period.between(LocalDate.of(1949, 12, 31), LocalDate.now()).getYears(), result.getInt("age"));
    }

    @Test
    public void closingTheIdCardDialogReportsNoResult() throws Exception {
        startGame();
        List<Object> results = new ArrayList<>();
        PritatixSDK.getInstance().realNameAuth(results::add);
        Dialog card = waitForDialog("lt_id_card_number");
        click(card, "lt_common_close");
        assertFalse(card.isShowing());
        // Closing still calls back once, with status 0, where a valid submit gave 1.
        assertEquals("0", new JSONObject((String) results.get(0)).getString("status"));
    }

    @Test
    public void alertWithTwoButtonsCallsOnlyTheClickedOne() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PropertiesUtil.defaultProperties(page);
        List<Integer> clicks = new ArrayList<>();
        new CustomAlertDialog(page).setTitle("提示").setMessage("确定要退出吗？")
                .setPositiveButton("退出", (d, which) -> clicks.add(which))
                .setNegativeButton("再玩一会", (d, which) -> clicks.add(which))
                .create().show();
        Dialog alert = waitForDialog("alertdialog_message");
        // Setting a negative button shows both buttons and hides the single-button view.
        assertEquals(View.VISIBLE, alert.findViewById(viewId("btn_negative")).getVisibility());
        assertEquals(View.GONE, alert.findViewById(viewId("btn_single")).getVisibility());
        assertEquals("退出", text(alert, "btn_positive"));
        click(alert, "btn_negative");
        // Holds only BUTTON_NEGATIVE, so the positive listener never ran, and the click also
        // dismissed the alert.
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), clicks);
        assertFalse(alert.isShowing());
    }

    /**
     * Zero-padded, lower-case, 32-digit hex MD5 of the UTF-8 bytes; %032x keeps the leading zeros
     * that BigInteger would otherwise drop.
     */
    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }
}
