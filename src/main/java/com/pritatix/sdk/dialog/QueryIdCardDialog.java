/*
 * Shows a non-cancelable dialog that asks for a real name and an 18-digit ID number, and reports
 * the result as JSON through the caller's Callable. showIdCardDialog builds the dialog, and its
 * view callback hands the inflated view to initViewAction to wire two buttons. Submit checks the
 * name, then passes the number to getAge, which checks the check character and the birth date. On
 * success it dismisses the dialog and calls back status 1 with the age. Close dismisses and calls
 * back status 0 with no age.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ClickProxy;
import com.pritatix.sdk.view.CustomScaleDialog;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 实名认证弹框：输入姓名与身份证号，校验通过后回调 {"status":"1","age":年龄}；关闭回调 {"status":"0"}
 */
public class QueryIdCardDialog {

    /**
     * Weights for the first 17 digits; the weighted sum modulo 11 indexes CHECK_CODES to get the
     * expected 18th character, e.g. a remainder of 2 expects 'X' and 0 expects '1'.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    private Activity mActivity;
    /**
     * Set only by showIdCardDialog; the click handlers dismiss it, so they work only after that
     * method has run.
     */
    private CustomScaleDialog mDialog;

    public QueryIdCardDialog(Activity activity) {
        mActivity = activity;
    }

    public void showIdCardDialog(final Callable callable) {
        mDialog = CustomScaleDialog.newInstance(mActivity, CustomScaleDialog.DIALOG_TYPE_NORMAL);
        mDialog.setLayoutRatio(-1, -1, -1, -1);
        mDialog.setContentView("lt_id_card_dialog", false);
        mDialog.setDialogName("idCardDialog");
        mDialog.setCancelable(false);
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View view, int screenOrientation) {
                initViewAction(view, callable);
            }
        });
        mDialog.show(mActivity);
    }

    private void initViewAction(View view, final Callable callable) {
        final EditText name = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_id_card_name"));
        final EditText number = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_id_card_number"));
        view.findViewById(ResUtil.getResId(mActivity, "id", "lt_common_submit")).setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is checked first, so an empty name shows its own toast even when the ID
                // number is also wrong.
                if (PreCheck.isAnyBlank(name.getText().toString())) {
                    Toast.makeText(mActivity, "请输入真实姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Trimming and upper-casing lets a pasted number with spaces or a lowercase 'x'
                // check character pass the [\dX] pattern.
                int age = getAge(number.getText().toString().trim().toUpperCase(Locale.ROOT));
                if (age < 0) {
                    Toast.makeText(mActivity, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                    return;
                }
                mDialog.dismiss();
                callBack(callable, "1", age);
            }
        }));
        view.findViewById(ResUtil.getResId(mActivity, "id", "lt_common_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // An age of -1 makes callBack leave out the age key, giving just {"status":"0"}.
                callBack(callable, "0", -1);
            }
        });
    }

    /**
     * The age key is added only for ages of zero or more; if building the JSON or the callback
     * throws, the error is printed and not passed on.
     */
    private void callBack(Callable callable, String status, int age) {
        try {
            JSONObject result = new JSONObject();
            result.put("status", status);
            if (age >= 0) {
                result.put("age", age);
            }
            callable.call(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 18位身份证号（含校验位）对应的周岁，号码无效时返回 -1
     */
    static int getAge(String idCard) {
        // Exactly 17 digits and then a digit or X; null, shorter numbers and 15-digit numbers all
        // give -1 here.
        if (idCard == null || !idCard.matches("\\d{17}[\\dX]")) {
            return -1;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECK_CODES.charAt(sum % 11) != idCard.charAt(17)) {
            return -1;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
            // Non-lenient parsing makes an impossible date such as month 02 day 30 throw and give
            // -1, instead of rolling over into March.
            format.setLenient(false);
            // Characters 7 to 14 of the number (substring 6..14) are the birth date as yyyyMMdd.
            Date birthday = format.parse(idCard.substring(6, 14));
            Calendar birth = Calendar.getInstance();
            birth.setTime(birthday);
            Calendar now = Calendar.getInstance();
            if (birth.after(now)) {
                return -1;
            }
            int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            int nowMonth = now.get(Calendar.MONTH);
            int birthMonth = birth.get(Calendar.MONTH);
            // One is taken off until this year's birthday is reached: born month 6 day 15, today
            // month 6 day 14, a 24-year gap gives 23; on day 15 it gives 24.
            if (nowMonth < birthMonth || (nowMonth == birthMonth
                    && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
            return age;
        } catch (Exception e) {
            return -1;
        }
    }
}
