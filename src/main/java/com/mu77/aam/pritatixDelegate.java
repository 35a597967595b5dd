/*
 * Wraps PritatixSDK as a lazily created singleton that registers itself as the SDK callback in
 * init and passes itself to most SDK calls. Login, pay, logout and quit results come back through
 * the IPritaTixCallback methods, which map the SDK's JSON or plain results onto PlatformSDK's
 * native callbacks. A private _inLogin flag makes login ignore repeat requests until
 * loginCallBack, init or onRequestPermissionsResult clears it. Lifecycle methods forward straight
 * to the SDK instance.
 */
package com.mu77.aam;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.mu77.constants.PurchaseCode;
import com.mu77.constants.SignInCode;

import org.json.JSONObject;

/**
 * Single bridge to PritatixSDK. It receives every SDK callback and forwards the results to
 * PlatformSDK's native callbacks.
 */
public class pritatixDelegate  implements IPritaTixCallback {
    private static pritatixDelegate instance;
    private final static String TAG = "pritatixDelegate";

    /**
     * True from the moment login starts the SDK login until a callback, init or a permission
     * result resets it; while true, further login calls return without contacting the SDK.
     */
    private boolean _inLogin = false;
    
    /**
     * Synchronized, so concurrent first calls still create exactly one instance, which is then
     * shared by PlatformSDK and the SDK callbacks.
     */
    public static synchronized pritatixDelegate getInstance() {
        if (instance == null) {
            instance = new pritatixDelegate();
        }

        return instance;
    }

    /**
     * Clears the login guard before registering this object, so a re-initialized activity can log
     * in again even if an earlier login never reported back.
     */
    public void init(Activity activity){
        _inLogin = false;
        PritatixSDK.initSDK(activity, this);
    }

    /**
     * The first call sets the guard and starts the SDK login; a second call made before
     * loginCallBack has run only prints "repeat" and returns.
     */
    public void login(){
        System.out.println("login begin");
        if(_inLogin){
            System.out.println("login begin repeat!!!");
            return;
        } else {
            System.out.println("login begin run");
            _inLogin = true;
        }
        PritatixSDK.getInstance().login(this);
    }


    /**
     * qqLogin and wxLogin skip the _inLogin guard entirely and do not set it.
     */
    public void qqLogin(){
        PritatixSDK.getInstance().qqLogin(this);
    }

    public void wxLogin(){
        PritatixSDK.getInstance().wxLogin(this);
    }

    /**
     * payData is handed to the SDK as received, with this object registered as the callback for
     * payCallBack.
     */
    public void pay(String payData){
        System.out.println("pritatixDelegate pay = " + payData );
        PritatixSDK.getInstance().pay(payData,this);
    }

    public void loginReport(String userInfoStr){
        Log.d(TAG, "loginReport : "+ userInfoStr);
        PritatixSDK.getInstance().loginReport(userInfoStr,this);
    }
    public void createRoleReport(String userInfoStr){
        Log.d(TAG, "createRoleReport : "+ userInfoStr);
        PritatixSDK.getInstance().createRoleReport(userInfoStr,this);
    }
    public void levelUpReport(String userInfoStr){
        Log.d(TAG, "levelUpReport : "+ userInfoStr);
        PritatixSDK.getInstance().levelUpReport(userInfoStr, this);
    }

    public void logout(){
        Log.d(TAG, "logout ");
        PritatixSDK.getInstance().logout(this);
    }

    /**
     * Returns the SDK's immediate boolean, separately from the later quitCallBack.
     */
    public boolean quit(){
        return PritatixSDK.getInstance().quit(this);
    }

    /**
     * The SDK is queried before anything is logged, so the log shows both the key and the value
     * actually returned.
     */
    public String getPropertiesValue(String keyValue){
        String result = PritatixSDK.getInstance().getPropertiesValue(keyValue);

        System.out.println("getPropertiesValue key = " + keyValue );
        System.out.println("getPropertiesValue result = " + result );

        return result;
    }

    public void accountCenter(){
        PritatixSDK.getInstance().accountCenter(this);
    }
    public void activate(){
        PritatixSDK.getInstance().activate(this);
    }
    public void helper(String roleLevel,String roleName,String gameZone){
        PritatixSDK.getInstance().helper(roleLevel,roleName,gameZone,this);
    }

    public void getChannelExtInfo(String channelName,String params){
        PritatixSDK.getInstance().getChannelExtInfo(channelName,params,new CallableChannelExtInfo());
    }

    /**
     * Not cached here; each call asks the SDK again.
     */
    public String getDeviceInfo(){
        return PritatixSDK.getInstance().getDeviceInfo();
    }

    public void start(String plugName,String params){
        PritatixSDK.getInstance().start(plugName,new CallableStart(),params);

    }

    public void eventReport(String plugName,String eventKey,String eventValue){
        PritatixSDK.getInstance().eventReport(plugName,eventKey,eventValue,new CallableEventReport());

    }

    /**
     * The guard is cleared first, so a new login is possible on every outcome, including a parse
     * failure. A status of -2 means CANCEL with empty data; any other status, including a missing
     * one, which optInt reads as 0, means SUCCESS with the raw JSON; text that is not JSON means
     * FAILURE. For example, {"status":-2} gives CANCEL and {"status":1} gives SUCCESS.
     */
    @Override
    public void loginCallBack(String result) {
        _inLogin = false;
        Log.d(TAG, "loginCallBack : "+result);
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(result);
            int status = jsonObj.optInt("status");
            String memo = jsonObj.optString("memo");

            if(status == -2){
                PlatformSDK.onSignInResult(SignInCode.CANCEL.value(),"","");
            }
            else{
                PlatformSDK.onSignInResult(SignInCode.SUCCESS.value(),result,"");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            PlatformSDK.onSignInResult(SignInCode.FAILURE.value(),"","");
            /*json解析错误*/
        }

    }

    /**
     * PURCHASE_ERROR is always sent with the raw result before parsing. The parsed status, money
     * and pritatixNo are not used afterwards, so the native side must read the outcome from the
     * message text.
     */
    @Override
    public void payCallBack(String result) {

        Log.d(TAG, "payCallBack : "+result);
        PlatformSDK.onPayResult(PurchaseCode.PURCHASE_ERROR.value(),result);
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(result);
            int status = jsonObj.optInt("status");
            int money = jsonObj.optInt("money");
            String pritatixNo = jsonObj.optString("pritatixNo");

        } catch (Exception e1) {
            e1.printStackTrace();
            /*json解析错误*/
        }

    }

    /**
     * The result text is only logged; native code is told the sign-out finished with no payload.
     */
    @Override
    public void loginOutCallBack(String result) {
        Log.d(TAG, "loginOutCallBack : "+result);
        PlatformSDK.onSignOutResult();
    }

    /**
     * The result text is logged and otherwise ignored.
     */
    @Override
    public void quitCallBack(String result) {
        Log.d(TAG, "quitCallBack : "+result);

        PlatformSDK.onQuitResult();
        //退出游戏
    }

    /**
     * These lifecycle forwarders run on whatever thread PlatformSDK uses, normally the UI thread
     * through runOnUiThread.
     */
    public void onStart(){
        PritatixSDK.getInstance().onStart();
    }

    public void onResume(){
        PritatixSDK.getInstance().onResume();
    }

    public void onPause(){
        PritatixSDK.getInstance().onPause();
    }

    public void onStop(){
        PritatixSDK.getInstance().onStop();
    }

    public void onDestroy(){
        PritatixSDK.getInstance().onDestroy();
    }

    public void onRestart(){
        PritatixSDK.getInstance().onRestart();
    }

    public void onNewIntent(final Intent intent){
        PritatixSDK.getInstance().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode,int resultCode,Intent data){
        PritatixSDK.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Clears the login guard before forwarding, so a login that stopped at a permission prompt
     * does not block later login calls.
     */
    public void onRequestPermissionsResult(final int requestCode,final String[] permissions,final int[] grantResults) {
        _inLogin = false;
        PritatixSDK.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    /**
     * Passes a null callback, unlike start(), which uses CallableStart.
     * PlatformSDK.StartPritatixPlug calls start(), not this.
     */
    public void StartPritatixPlug(String plugName,String params){
        PritatixSDK.getInstance().start(plugName,null,params);
    }
}
