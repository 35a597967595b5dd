/*
 * Cocos2d-x activity that hosts the game. In onCreate it starts the FMOD audio library, crash
 * reporting and PlatformSDK. After that, each lifecycle, new-intent, activity-result and
 * permission-result callback goes to PlatformSDK right after the framework's own handling. A
 * static field exposes the running instance. CheckInstallPack sends the user to the
 * unknown-sources setting before an APK install, and the return from that setting is only logged
 * in onActivityResult.
 */
package com.mu77.aam;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.fmod.FMOD;

public class AppActivity extends Cocos2dxActivity {

    /**
     * Request code that CheckInstallPack passes to startActivityForResult and that
     * onActivityResult matches again.
     */
    private static final int GET_UNKNOWN_APP_SOURCES = 10086;
    
    static {
    	// Loads the native fmod library when the class is first initialised, so it is in place
    	// before FMOD.init runs in onCreate.
    	System.loadLibrary("fmod");
    }
    static AppActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets static code reach the activity; each new onCreate replaces it.
        instance = this;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕长亮

        //bug异常上报
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        
        FMOD.init(this);

        PlatformSDK.init(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlatformSDK.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatformSDK.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlatformSDK.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlatformSDK.onStop();
    }

    @Override
    protected void onDestroy() {
        // FMOD is closed before the framework teardown, and PlatformSDK.onDestroy runs before
        // SDKQuit.
        FMOD.close();
        super.onDestroy();
        PlatformSDK.onDestroy();
        PlatformSDK.SDKQuit();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PlatformSDK.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PlatformSDK.onNewIntent(intent);
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PlatformSDK sees every result first; the switch below only logs the return from the
        // install settings page, whatever resultCode is.
        PlatformSDK.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GET_UNKNOWN_APP_SOURCES:
                Log.d("AppActivity", "GET_UNKNOWN_APP_SOURCES ok: ");
                break;
            default:
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("AppActivity", "onRequestPermissionsResult: " + requestCode);
        PlatformSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 创建Cocos2dxGLSurfaceView，用于展示游戏内容
     * @return GLSurfaceView
     */
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        return super.onCreateView();
    }
    
    /**
     * Returns true when this app may request package installs or the device is below Android 8.0.
     * Otherwise it opens the unknown-sources settings page for this package and returns false at
     * once, without waiting for the user, so only a later call sees any change. Any exception also
     * gives false.
     */
    public boolean CheckInstallPack()
    {
    	boolean ret = true;
    	try
    	{
        //检测是否开启未知来源安装权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(!getPackageManager().canRequestPackageInstalls()){
                //打开安装未知应用来源的设置页
                Uri packageURI = Uri.parse("package:" + getPackageName());
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI), GET_UNKNOWN_APP_SOURCES);
                ret = false;
            }
        }
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    		return false;
    	}
    	return ret;
    }
}
