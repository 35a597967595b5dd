/*
 * Connects the game's native code to the pritatixDelegate wrapper and to Android services.
 * Account, payment, report and lifecycle calls are queued onto the activity's UI thread, and their
 * results come back later through the native callbacks declared here. init must run first, because
 * it sets the clipboard and the Cocos2dxActivity that later methods use without null checks. An
 * APK download is queued with DownloadManager and then polled every 100 ms, and its progress goes
 * to the native LuaGameCallback. Device info is cached in a static field during signIn and read
 * back by getDeviceInfo.
 */
package com.mu77.aam;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.mu77.constants.AccountPlatformType;
import com.mu77.constants.PayPlatformType;
import com.mu77.constants.SharePlatformType;
import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Static bridge between the game engine and the Android side. Every method is static, and most
 * hand work to the UI thread of AppActivity.instance before calling pritatixDelegate.
 */
public class PlatformSDK {
     private static final String TAG = "PlatformSDK";
     /**
      * Default FileProvider authority; setFileProvider replaces it globally for the process.
      */
     public static String  fileprovider = "com.mu77.aam.fileprovider"; 
    /**
     * Assigned only in init; getClipboardText dereferences it directly, so calling that before
     * init throws NullPointerException.
     */
    private static ClipboardManager mClipboard;
     /**
      * Read once when the class is initialized, so it keeps whatever AppActivity.instance held at
      * that moment and does not follow later reassignments.
      */
     private static AppActivity context = AppActivity.instance;

     /**
      * The delegate is initialized before the clipboard and activity fields are assigned. A
      * Cocos2dxActivity must be passed, otherwise the cast throws ClassCastException after the SDK
      * has already been initialized.
      */
     public static void init(Activity activity, Bundle savedInstanceState) {
         //初始化全部SDK
         pritatixDelegate.getInstance().init(activity);

         mClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
         cocosActivity = (Cocos2dxActivity)activity;
     }

    public native static void messageReceive();

     private static Handler handler = new Handler(Looper.getMainLooper());


    //common
    public static String getVersionString() {
        PackageInfo packageInfo = null;
        String versionName = "1.0.0" ;
         try {
             packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
             versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
         return versionName;
    }

    /**
     * Same lookup and same "1.0.0" fallback as getVersionString.
     */
    public static String getVersionName() {
        PackageInfo packageInfo = null;
        String versionName = "1.0.0" ;
         try {
             packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
             versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
         return versionName;
    }

    public static void setChannelInfo(String app_key,String channel) {
     } 

    /**
     * The boolean returned by quit is dropped; the outcome reaches native code later through
     * onQuitResult from the delegate's quitCallBack.
     */
    public static void SDKQuit() {

         AppActivity.instance.runOnUiThread(new Runnable() {   
                @Override
                public void run() {
                    pritatixDelegate.getInstance().quit();
                }
            });    
    }   

    public static void showFeedback() {
    }

    /**
     * accountPlat is only logged, so every platform value starts the same SDK login, which the
     * delegate ignores while an earlier login is still pending.
     */
    public static void signIn(int accountPlat) {
        Log.d("PlatformSDK", "android signIn: " + accountPlat);

        AppActivity.instance.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   pritatixDelegate.getInstance().login();
                   // Read right after login() returns on the UI thread, before loginCallBack has
                   // run, so the cache holds whatever the SDK reports at that point; getDeviceInfo
                   // returns "" until this runnable executes.
                   _DeviceInfo = pritatixDelegate.getInstance().getDeviceInfo();
               }
           });    

    }   

    public static void signOut(int accountPlat) {
        Log.d("PlatformSDK", "android signIn: " + accountPlat);

         AppActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pritatixDelegate.getInstance().logout();
                }
            });   

    }   

    /**
     * payPlat is only logged; orderUrl is handed to the SDK unchanged as its pay data, and the
     * result comes back through onPayResult.
     */
    public static void pay(int payPlat, final String orderUrl) {
        Log.d("PlatformSDK", "android pay: " + payPlat);
        Log.d("PlatformSDK", "android pay: " + orderUrl);


        AppActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pritatixDelegate.getInstance().pay(orderUrl);
                }
         });   
    }   



    /**
     * Returns false for every input, including WECHAT, and the same holds for hasPayPlatform and
     * hasSharePlatform below.
     */
    public static boolean hasAccountPlatform(int accountPlat) {
         if(accountPlat == AccountPlatformType.WECHAT.value()) {
            return false;
        }
        return false;
    }

    public static boolean hasPayPlatform(int payPlat) {
         if(payPlat == PayPlatformType.WECHAT.value()) {
            return false;
        }
        return false;
    }

    public static boolean hasSharePlatform(int sharePlat) {
        if (sharePlat  == SharePlatformType.WECHAT_FRIEND.value()) {
            return false;
        } else if (sharePlat == SharePlatformType.WECHAT_CIRCLE.value()) {
            return false;
        }
        return false;
    }

    /**
     * Queries the SDK live on the calling thread, unlike getDeviceInfo, which returns the value
     * cached during signIn.
     */
    public static String getUUID() {
         return pritatixDelegate.getInstance().getDeviceInfo();
    }

     public static String getDeviceType() {
         // Joins three Build fields with colons, for example "maker:model:30", where the last part
         // is the API level as a string.
         return Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.VERSION.SDK;
    }

     /**
      * Returns "" when there is no primary clip, when its description lacks the text/plain MIME
      * type, when the clip is null, or when the first item has no text.
      */
     public static String getClipboardText() {
         String resultString = "";


         if (!(mClipboard.hasPrimaryClip())) {


         } else if (!(mClipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {


         } else {
             ClipData clipData = mClipboard.getPrimaryClip();
             if (clipData != null) {
                 // Only the first item is read; any further items in the clip are ignored.
                 ClipData.Item item = clipData.getItemAt(0);
                 // getText() is null for an item that holds only a URI or an intent.
                 if (item != null && item.getText() != null) {
                     resultString = item.getText().toString();
                 }
             }
         }
         return resultString;
    }

    //share 
    public native static void sharePlatformResult(int state);

    /**
     * titleStr, desStr, urlStr, imgUrl and imgStr are not used. Only the QQ/QQ zone, Weibo and
     * Facebook values produce an extra log line; the two WeChat values and any other value do
     * nothing more.
     */
    public static void startShare(int accountPlat, String titleStr, String desStr, String urlStr, String imgUrl,String imgStr) {
                 Log.d("aam", " startShare accountPlat = " + accountPlat);

                 if (accountPlat == SharePlatformType.WECHAT_FRIEND.value()) {
                 } else if (accountPlat == SharePlatformType.WECHAT_CIRCLE.value()) {
                 } else if (accountPlat == SharePlatformType.QQZONE.value() || accountPlat == SharePlatformType.QQ.value()) {
                     Log.d("aam", " startShare accountPlat = QQDelegate");
                 } else if (accountPlat == SharePlatformType.WEIBO.value()) {
                     Log.d("aam", " startShare accountPlat = WeiboDelegate");
                 } else if (accountPlat == SharePlatformType.FACEBOOK.value()) {
                     Log.d("aam", " startShare accountPlat = FBDelegate");
                 }
             }



    //以下Activity生命周期转发


    public static void onStart() {
        // Each lifecycle forwarder below posts through runOnUiThread, which runs the call
        // immediately when invoked on the UI thread and queues it when called from another thread
        // such as the GL thread.
        AppActivity.instance.runOnUiThread(new Runnable() { 
            @Override 
            public void run() {
                pritatixDelegate.getInstance().onStart();
                } 
        });  
     }


     public static void onResume() {

         AppActivity.instance.runOnUiThread(new Runnable() { 
            @Override 
            public void run() {
                  pritatixDelegate.getInstance().onResume();
                } 
        });  
    }

     public static void onPause() {
         AppActivity.instance.runOnUiThread(new Runnable() { 
            @Override 
            public void run() {
                   pritatixDelegate.getInstance().onPause();
                } 
        });  
    }

     public static void onStop() {
         AppActivity.instance.runOnUiThread(new Runnable() { 
            @Override 
            public void run() {
                   pritatixDelegate.getInstance().onStop();
                } 
        });  
    }

     public static void onDestroy() {
         AppActivity.instance.runOnUiThread(new Runnable() { 
            @Override 
            public void run() {
                   pritatixDelegate.getInstance().onDestroy();
                } 
        });  
    }


     public static void onRestart() {
         AppActivity.instance.runOnUiThread(new Runnable() { 
            @Override 
            public void run() {
                   pritatixDelegate.getInstance().onRestart();
                }
         });    
     }

     /**
      * The intent is final so that the anonymous Runnable can capture it; the delegate receives
      * the same object later on the UI thread.
      */
     public static void onNewIntent(final Intent intent) {

         AppActivity.instance.runOnUiThread(new Runnable() { 
            @Override 
            public void run() {
                   pritatixDelegate.getInstance().onNewIntent(intent);
                } 
        });  

     }

     /**
      * All three arguments are captured unchanged and forwarded on the UI thread.
      */
     public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
         AppActivity.instance.runOnUiThread(new Runnable() { 
             @Override 
             public void run() {
                 pritatixDelegate.getInstance().onActivityResult(requestCode, resultCode, data);
             }
         });  
     }

    public static void onRequestPermissionsResult(final int requestCode,final String[] permissions,final int[] grantResults) {
        AppActivity.instance.runOnUiThread(new Runnable() { 
            @Override 
            public void run() {
                   pritatixDelegate.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
                }
        });  
    }

     /**
      * 登录回调
      */
     public native static void onSignInResult(int code, String data, String extra);

     /**
      * 登出回调
      */
     public native static void onSignOutResult();

     /**
      * 支付回调
      *
      * @param code
      * @param message
      */
     public native static void onPayResult(int code, String message);

     /**
      * 退出回调
      */
     public native static void onQuitResult();

     /**
      * platform is ignored; every value opens the same SDK account center.
      */
     public static void showUserCenter(int platform) {
          AppActivity.instance.runOnUiThread(new Runnable() { 
             @Override 
             public void run() {
                 pritatixDelegate.getInstance().accountCenter();
                }
        });  
     }


         /**
          * The string is passed through untouched; the same pattern holds for createRoleReport and
          * levelUpReport.
          */
         public static void loginReport(final String userInfoStr) {
          AppActivity.instance.runOnUiThread(new Runnable() { 
             @Override 
             public void run() {
                 pritatixDelegate.getInstance().loginReport(userInfoStr);
                }
        });  
     }

           public static void createRoleReport(final String userInfoStr) {
          AppActivity.instance.runOnUiThread(new Runnable() { 
             @Override 
             public void run() {
                 pritatixDelegate.getInstance().createRoleReport(userInfoStr);
                }
        });  
     }

     public static void levelUpReport(final String userInfoStr) {
          AppActivity.instance.runOnUiThread(new Runnable() { 
             @Override 
             public void run() {
                 pritatixDelegate.getInstance().levelUpReport(userInfoStr);
                }
        });  
     }


     /**
      * Written only by the signIn runnable and starts as "", so reads before sign-in return an
      * empty string rather than null.
      */
     private static String _DeviceInfo = "";

     public static String getDeviceInfo() {

         return _DeviceInfo;

     }

     /**
      * Arguments are logged and then forwarded unchanged on the UI thread.
      */
     public static void helper(final String roleLevel, final String roleName, final String gameZone) {

         Log.d("PlatformSDK", "helper: " + roleLevel);
         Log.d("PlatformSDK", "helper: " + roleName);
         Log.d("PlatformSDK", "helper: " + gameZone);

         AppActivity.instance.runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     pritatixDelegate.getInstance().helper(roleLevel, roleName, gameZone);
                 }
             });

     }

     /**
      * Runs on the caller's thread and returns the SDK's value synchronously, without the
      * UI-thread hop used elsewhere.
      */
     public static String getPropertiesValue(final String keyvalue) {
         Log.d("PlatformSDK", "getPropertiesValue: " + keyvalue);
         return pritatixDelegate.getInstance().getPropertiesValue(keyvalue);
     }


     /**
      * getPackageInfo throws NameNotFoundException when the package is absent; the broad catch
      * turns that, or any other exception, into false.
      */
     public static boolean isInstallTapTap(){
        boolean TapTapInstalled= false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.taptap",0);
            if(packageInfo !=null) TapTapInstalled=true;
        }catch (Exception e){
            e.printStackTrace();

        }
        return TapTapInstalled;
    }


    /**
     * Set only by init and used by callUrlScheme and downloadApk to start activities and get the
     * download service.
     */
    private static Cocos2dxActivity cocosActivity;

    /**
     * Runs on the caller's thread. Any exception, such as when no activity handles the parsed URI,
     * is printed and swallowed, so the caller gets no failure signal.
     */
    public static void callUrlScheme(final String url_scheme) {
        try{
            Uri uri = Uri.parse(url_scheme);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            cocosActivity.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Wraps the text in a new Throwable so Bugly records it as a caught exception whose stack
     * trace points here rather than at the Lua code.
     */
    public static void buglyReportLuaException(final String bugly_msg) {
        CrashReport.postCatchedException(new Throwable(bugly_msg));
    }


    public static void setBuglyUserID(final String userId) {
        Log.d("PlatformSDK", "setBuglyUserID: " + userId);
        CrashReport.setUserId(userId);
    }

    /**
     * Routes to the delegate's start(), which supplies CallableStart as its callback.
     */
    public static void StartPritatixPlug(final String plugName,final String param) {

         AppActivity.instance.runOnUiThread(new Runnable() { 
            @Override 
            public void run() {
                   pritatixDelegate.getInstance().start(plugName,param);
                } 
        });  
     }



    /**
     * Null until downloadApk assigns it, so queryState and queryDownloadState must only run after
     * a download has been queued.
     */
    public static DownloadManager downloadManager;

    /**
     * Holds the id of the most recent enqueue; a second downloadApk call overwrites it, and all
     * polling then follows the newer download.
     */
    public static long id = -1;//返回的下载的ID，便于在通知栏显示进度条

    /**
     * Reads one row for the current id and reports progress, then reschedules itself on mHandler,
     * so the reporting path is cursor lookup, Handler message, then LuaGameCallback.
     */
    private static void queryState() {


        Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        // A null cursor is reported as "download_failed", but polling still continues below.
        if (c == null) {
            Log.d("PlatformSDK", "c == null ");
             LuaGameCallback("DowloadApk","download_failed",0);

        } else {
            // An empty cursor means no row exists for this id, for example after the download was
            // removed; this is also reported as "download_failed".
            if (!c.moveToFirst()) {
                Log.d("PlatformSDK", "!c.moveToFirst()");
                LuaGameCallback("DowloadApk","download_failed",0);

            } else {
               
                int mDownload_so_far = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));//已下载的字节大小
                int mDownload_all = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));//下载的总字节大小


                Message msg = Message.obtain();
                // Progress is reported only while the total is known and not yet reached. For
                // example, 2048 of 8192 bytes sends message 1001 with arg1 2048 and arg2 8192,
                // then the callback text "2048|8192"; an unknown total of -1 or a finished
                // download sends nothing.
                if (mDownload_all > 0 && mDownload_so_far < mDownload_all) {
                    msg.what = 1001;
                    msg.arg1 = mDownload_so_far;
                    msg.arg2 = mDownload_all;
                    mHandler.sendMessage(msg);
                    if (mDownload_all <= 0) mDownload_all = 1;

                    Log.d("PlatformSDK", "mDownload_all .." +  mDownload_so_far + "  " + mDownload_all );
                    LuaGameCallback("DowloadApk_Progress",mDownload_so_far + "|" +mDownload_all,0);


                } 


                // The cursor is closed on this path so each 100 ms poll does not leave an open
                // cursor behind.
                if (!c.isClosed()) {

                    c.close();
                }
            }
        }


        // Every path reaches this repost, so each downloadApk call keeps its own chain polling
        // every 100 ms; this method contains no stop condition.
        mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("PlatformSDK", "queryState... " );
                    queryState();
                }
            }, 100);//注意，延迟查询  利用内部类实现递归
    }


    /**
     * Runs the same single query and progress report as queryState, but does not reschedule
     * itself.
     */
    private static void queryDownloadState() {
        Log.d("PlatformSDK", "queryDownloadState..." );

        Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(id));//id  就是你下载过程的id
        if (c == null) {
            Log.d("PlatformSDK", "c == null " );
             LuaGameCallback("DowloadApk","download_failed",0);
        } else {
            if (!c.moveToFirst()) {
                Log.d("PlatformSDK", "!c.moveToFirst()" );
                LuaGameCallback("DowloadApk","download_failed",0);
            } else {
               
                int mDownload_so_far = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));//已下载的字节大小
                int mDownload_all = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));//下载的总字节大小


                Message msg = Message.obtain();
                if (mDownload_all > 0 && mDownload_so_far < mDownload_all) {
                    msg.what = 1001;
                    msg.arg1 = mDownload_so_far;
                    msg.arg2 = mDownload_all;
                    mHandler.sendMessage(msg);
                    if (mDownload_all <= 0) mDownload_all = 1;

                    Log.d("PlatformSDK", "mDownload_all .." +  mDownload_so_far + "  " + mDownload_all );
                    LuaGameCallback("DowloadApk_Progress",mDownload_so_far + "|" +mDownload_all,0);
                } 


                if (!c.isClosed()) {
                    c.close();
                }
            }
        }

    }

    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that initializes
     * this class. Message 1001 is only logged here, and the same handler drives queryState's
     * delayed reposts.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                
                case 1001:
                    Log.d("PlatformSDK", "下载中... " + msg.arg1 + "---" + msg.arg2);
                    break;
                default:
                    break;
            }
        }
    };

    //下载开始
    public native static void LuaGameCallback(final String _method,final String arg1, int arg2);

    /**
     * Starts the download, returns once it is queued, and polls its progress from then on.
     */
    public static void downloadApk( final String apkUrl,final String apkName) {

        // CheckInstallPack runs first; after that the request is queued, "download_start" is sent,
        // and polling begins, all on the caller's thread.
        context.CheckInstallPack();

        Log.d("PlatformSDK", "开始下载... " );

        // Uses cocosActivity, so init must have run before any download.
        downloadManager = (DownloadManager) cocosActivity.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri uri = Uri.parse(apkUrl);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        // 设置允许使用的网络类型，这里是移动网络和wifi都可以
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

        // Lets the media scanner index the finished file and keeps the download listed in the
        // system downloads UI.
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);

        request.setMimeType("application/cn.trinea.download.file");
        // Saves to the app-specific external Downloads directory under apkName, so no
        // shared-storage write permission is involved.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,apkName);
        // enqueue returns at once with the new id; the transfer continues in the system download
        // service.
        id = downloadManager.enqueue(request);//将下载请求放入队列, return下载任务的ID


        // The start notice is sent before the first poll, so native code sees "download_start"
        // before any progress or failure message for this download.
        LuaGameCallback("DowloadApk","download_start",0);
        queryState();

    }

    /**
     * Overwrites the static authority for every later reader in the process.
     */
    public static void setFileProvider(final String authority) {
        fileprovider = authority;
    }



}
