/*
 * Shows a non-cancelable activation dialog, sends the entered key to the account service and, on
 * success, stores the user's new token and restarts the SDK login. showActivatePage adds the
 * dialog fragment, and its view callback wires the input, submit and close controls. Submit calls
 * doSdkActivate, whose async callback parses the response, decrypts the token and calls
 * saveLoginUser before asking PritatixSDK to log in again. Close instead reports a login result
 * with status -1. All of these steps share mUserBean, so callers set it through setUserBean before
 * the user can press close.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.HttpUtilsNew;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 激活页面
 */
public class ActivateDialog {

    private Activity mActivity;
    private IPritaTixCallback mCallback;
    private CustomScaleDialog mDialog;

    private String mGame;
    private String mChannelNo;
    private UserBean mUserBean;
    private String sid;
    /**
     * Preference file and key under which saveLoginUser keeps the encrypted last user.
     */
    private static final String CONFIG_FILE_NAME = "pritatix";
    private static final String AUTO_LOGIN_USER = "autoLoginUser";

    public ActivateDialog(Activity activity, IPritaTixCallback callback) {
        this.mActivity = activity;
        this.mCallback = callback;
        // Game and channel are read from SDK properties once, at construction, and are sent with
        // every activation request.
        this.mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        this.mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
    }

    public void setUserBean(UserBean userBean) {
        this.mUserBean = userBean;
    }

    /**
     * 显示激活页面
     */
    public void showActivatePage() {
        // Dismissing any earlier instance first keeps at most one activation dialog open when this
        // is called again.
        if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
        }
        mDialog = CustomScaleDialog.newInstance(mActivity, 1);
        mDialog.setLayoutRatio(-1, -1, -1, -1);
        mDialog.setContentView(ResId.layout.lt_activate_dialog, false);
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View view, int scaleType) {
                initActivatePageViewAction(view, scaleType);
            }
        });
        // Because the dialog is not cancelable, the only ways out are a successful activation or
        // the close button.
        mDialog.setCancelable(false);
        FragmentTransaction transaction = mActivity.getFragmentManager().beginTransaction();
        transaction.add(mDialog, "activateDialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, where commit would throw IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    /***
     * 激活对话框事件初始化
     *
     * @param layout
     * @param scaleType
     */
    public void initActivatePageViewAction(View layout, final int scaleType) {
        final int kActivateEdit = ResUtil.getResId(mActivity, "id", ResId.id.lt_activate_edit);
        final int kCommonSubmit = ResUtil.getResId(mActivity, "id", ResId.id.lt_common_submit);
        final int kCommonClose = ResUtil.getResId(mActivity, "id", ResId.id.lt_common_close);

        final EditText activate = (EditText) layout.findViewById(kActivateEdit);
        setEditTextInputSpace(activate);
        final TextView submit = (TextView) layout.findViewById(kCommonSubmit);
        final ImageView close = (ImageView) layout.findViewById(kCommonClose);

        submit.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String activateKey = activate.getText().toString();
                // A blank key stops here with a hint toast and sends no request.
                if (PreCheck.isAnyBlankOrNull(activateKey)) {
                    Toast.makeText(mActivity, ResUtil.getString(mActivity, ResId.string.lt_input_activate_msg), Toast.LENGTH_SHORT).show();
                    return;
                }
                doSdkActivate(activateKey);
            }
        }));

        close.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mDialog) {
                    mDialog.dismissAllowingStateLoss();
                }
                // mUserBean is read without a null check, so close relies on setUserBean having
                // been called; the -1 status is serialized and passed to loginNotify as the login
                // outcome.
                mUserBean.setStatus("-1");
                PritatixSDK.getInstance().loginNotify(mUserBean.objToStr());
            }
        }));
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * 激活操作
     */
    public void doSdkActivate(String activateKey) {
        // A missing user bean is replaced with an empty one so that the request and saveLoginUser
        // can still run.
        if (this.mUserBean == null) {
            this.mUserBean = new UserBean();
        }
        sid = mUserBean.getSid();
        if (PreCheck.isAnyBlankOrNull(sid)) {//防止sid为空，用userid替代
            sid = mUserBean.getUserId();
        }
        Map<String, String> params = new HashMap<>();
        // The request body holds four fields; the key is sent as entered, with typed spaces and
        // newlines already removed by the filter.
        params.put("sid", sid);
        params.put("game", mGame);
        params.put("channelNo", mChannelNo);
        params.put("key", activateKey);
        String accountUrl = SdkConfigManager.getInstanse().getAccountUrl();
        String activateUrl;
        activateUrl = accountUrl + "/aes/user/activate";
        HttpUtilsNew.asyncPostJson(activateUrl, params, new Callable<String>() {
            @Override
            public void call(String response) {
                try {
                    // The HTTP helper's network-failure text is shown as it is. A null response
                    // throws here and ends in the -5 toast.
                    if (response.contains("您当前网络不佳，请稍后再试")) {
                        Toast.makeText(mActivity, response, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Toast codes mark the failure point: -1 the response did not parse, -2 no
                    // data, -3 decryption gave nothing, -4 blank token, -5 any exception. A
                    // missing token field counts as -5, because getString throws JSONException.
                    BaseBean loginBean = JsonUtil.getInstance().fromJson(response, BaseBean.class);
                    if (loginBean == null) {
                        Toast.makeText(mActivity, "激活失败：-1", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only status "0" carries new data, and the token sits inside AES-encrypted
                    // JSON in the data field.
                    if ("0".equals(loginBean.getStatus())) {
                        if (PreCheck.isAnyBlankOrNull(loginBean.getData())) {
                            Toast.makeText(mActivity, "激活失败：-2", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String decryptData = AesUtil.decrypt(loginBean.getData());
                        if (PreCheck.isAnyBlankOrNull(decryptData)) {
                            Toast.makeText(mActivity, "激活失败：-3", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(decryptData);
                        final String token = jsonObject.getString("token");
                        if (PreCheck.isAnyBlankOrNull(token)) {
                            Toast.makeText(mActivity, "激活失败：-4", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Timestamp and token are set on the shared bean before saving, so the
                        // stored record carries the new token.
                        mUserBean.setTimestamp(String.valueOf(new Date().getTime()));
                        mUserBean.setToken(token);
                        saveLoginUser(mActivity, mUserBean);
                        Toast.makeText(mActivity, "激活成功", Toast.LENGTH_SHORT).show();
                        //直接再次使用保存的token取登录
                        PritatixSDK.getInstance().login(mCallback);
                        dismiss();
                    } else if ("10028".equals(loginBean.getStatus())) {//10028 视为已激活，直接登录
                        Toast.makeText(mActivity, "激活成功", Toast.LENGTH_SHORT).show();
                        PritatixSDK.getInstance().login(mCallback);
                        dismiss();
                    } else {
                        // Any other status shows the server message and leaves the dialog open for
                        // another try.
                        Toast.makeText(mActivity, loginBean.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mActivity, "激活失败：-5", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /***
     * 保存最后一次成功用户的数据，整体加密后保存
     *
     * @param activity
     * @param userBean
     */
    private void saveLoginUser(Activity activity, UserBean userBean) {
        // desStr stays null when building or encrypting the JSON throws; nothing is then written,
        // so a previously saved user is kept.
        String desStr = null;
        try {
            // Five fields, the password included, are encrypted together as one string rather than
            // stored one by one.
            JSONObject json = new JSONObject();
            json.put("username", userBean.getUsername());
            json.put("userpwd", userBean.getUserpwd());
            json.put("timestamp", userBean.getTimestamp());
            json.put("token", userBean.getToken());
            json.put("sid", userBean.getSid());
            desStr = AesUtil.encrypt(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(desStr)) {
            PreferencesUtil.savePreferences(activity, CONFIG_FILE_NAME, AUTO_LOGIN_USER, desStr);
        }
    }

    /**
     * 设置输入框不能输入空格和换行
     */
    private void setEditTextInputSpace(EditText editText) {
        InputFilter filter = new InputFilter() {
            // Matches only a source that is exactly one space or one newline. Typing "a b" key by
            // key yields "ab", while pasting "a b" as one chunk keeps the space.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.toString().equals(" ") || source.toString().contentEquals("\n"))
                    return "";
                else
                    return null;
            }
        };
        // setFilters replaces any filters the layout set on this EditText, such as a length limit.
        editText.setFilters(new InputFilter[]{filter});
    }
}
