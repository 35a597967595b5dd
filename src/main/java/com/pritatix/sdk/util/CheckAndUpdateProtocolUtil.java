/*
 * Fetches a remote configuration over HTTP and, from it, decides whether to refresh cached
 * agreement HTML files and a country-list JSON file stored under the app's private files
 * directory. checkVersion and checkCountryVersion each run their network work on a new thread.
 * They hand file work to downloadHtml or downloadJson, which start further threads and report
 * through a Callable. The agreement and area code numbers are kept in SharedPreferences under the
 * key constants and are overwritten only after the matching downloads succeed, so a failed
 * download is tried again on the next check. dirCopy and fileCopy are standalone recursive
 * file-copy helpers.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.gson.Gson;
import com.pritatix.sdk.callback.Callable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CheckAndUpdateProtocolUtil {

    public static String TAG = "CheckAndUpdateProtocolUtil";

    /**
     * Both values are read from PropertiesUtil once, when the singleton is built, and are not
     * re-read later; mGame also selects this game's section of the remote config.
     */
    private String mGame;
    private String mChannelNo;

    private CheckAndUpdateProtocolUtil() {
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on first use of the holder class, so the first
     * getInstance call builds it lazily and class-initialisation locking keeps it to one instance.
     */
    private static class CheckAndUpdateProtocolUtilHolder {
        private static final CheckAndUpdateProtocolUtil INSTANCE = new CheckAndUpdateProtocolUtil();
    }

    public static CheckAndUpdateProtocolUtil getInstance() {
        return CheckAndUpdateProtocolUtilHolder.INSTANCE;
    }

    //协议code键值
    public static final String PRIVACY_CODE_KEY="privacy_code_key";
    /**
     * The stored code values are strings that later go through Integer.valueOf; when nothing is
     * stored, the reads below fall back to "1".
     */
    public static final String LICENSE_CODE_KEY="license_code_key";
    public static final String AREA_CODE_KEY="area_code_key";


    /**
     * Downloads a single agreement file only when no cached copy exists yet; an existing file is
     * never refreshed here, because that is left to checkVersion.
     */
    public void checkLocalFiles(Context context, String checkName) {

        try {

            WeakReference<Context> contextWeakReference = new WeakReference<Context>(context);

               Context mContext = contextWeakReference.get();
                if (mContext == null) {
                throw new NullPointerException("Activity is shutdown!");
                }
               
                    // The local path and the remote URL are both built by appending checkName
                    // directly, so checkName must begin with a path separator, e.g. "/x/a.html"
                    // becomes filesDir + "/x/a.html".
                    File file = new File(mContext.getFilesDir().getAbsolutePath() + checkName);


                    if (!file.exists()) {


                        Map<String, String> map = new HashMap<>();

                        // Map entries are local absolute path -> remote URL, the shape
                        // downloadHtml expects.
                        map.put(file.getAbsolutePath(), UrlChangeHtmlContentUtil.OSS_XIEYI_NET + checkName);

                        if (map.size() > 0) {
                            downloadHtml(mContext, map, new Callable<Boolean>() {

                                @Override
                                public void call(Boolean obj) {

                                    if (obj) {
                                        BaseUtil.logDebugMsg(TAG, "本地协议文件完成缓存操作");
                                    }

                                }

                            });
                        }

                }

        } catch (Exception e) {
            e.printStackTrace();
        }



    }





    /**
     * Runs entirely on a background thread and returns at once; any failure, including a missing
     * config, unparsable JSON or a non-numeric code, ends in the catch block with no callback.
     */
    public void checkVersion(Context context) {

        WeakReference<Context> contextWeakReference = new WeakReference<Context>(context);
        new Thread(new Runnable() {

            @Override
            public void run() {

                String switchPath = new UrlChangeHtmlContentUtil(mGame).getSwitchPath();

                // The response is treated as unusable when it is blank or contains the
                // network-error message text that HttpUtils.get appears to return in place of
                // content.
                String configStr = HttpUtils.get(UrlChangeHtmlContentUtil.OSS_XIEYI_NET + switchPath, "");

                if(PreCheck.isAnyBlank(configStr) || configStr.contains("您当前网络不佳，请稍后再试")){
                    return;
                }


                try {
                    Context mContext = contextWeakReference.get();
                    if (mContext == null) {
                        throw new NullPointerException("Activity is shutdown!");
                    }

                    Gson gson = new Gson();
                    // The config is a JSON object keyed by game, whose value is a flat map of
                    // settings; only the section for mGame is used.
                    Map<String, Map<String, String>> allConfigMap = gson.fromJson(configStr, Map.class);

                    Map<String, String> configMap = allConfigMap.get(mGame);

                    if (configMap != null && configMap.size() > 0 ) {

                        String aGameVersion = configMap.get("aGameVersion");//新更新的版本号

                        String newPrivacyCode = configMap.get("privacy");//隐私协议当前最新code
                        String newLicenseCode = configMap.get("license");//用户协议当前最新code

                        boolean hasTipsPolicy = "1".equals(configMap.get("hasTips"));//隐私协议展示弹窗 1 展示，0  展示通用
                        boolean hasTipsProtocol = "1".equals(configMap.get("hasLicense"));//用户协议展示弹窗 1 展示，0  展示通用


                        // With the flag "1" the game-specific agreement page is fetched; otherwise
                        // the shared "common" page is fetched instead.
                        String policyGameName = "common";
                        String protocolGameName = "common";


                        if(hasTipsPolicy){
                            policyGameName=mGame;
                        }

                        if(hasTipsProtocol){
                            protocolGameName=mGame;
                        }


                        // Without a version list and both codes there is nothing to compare
                        // against, so the update is skipped.
                        if(PreCheck.isAnyBlank(aGameVersion)
                                ||PreCheck.isAnyBlank(newPrivacyCode)
                                ||PreCheck.isAnyBlank(newLicenseCode)){
                            BaseUtil.logDebugMsg(TAG, "协议版本无需更新");
                            return;
                        }



                        PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);

                        String curVersion = packageInfo.versionCode + "";

                        // aGameVersion must be a comma-wrapped list: ",12,13," matches versionCode
                        // 13, but "13" or "12,13" does not, because the commas on both sides are
                        // required.
                        if (aGameVersion.contains("," + curVersion + ",")) {//当前版本是否等于配置文件中的新版本

                                final Set<String> isNeedRefkeys = new HashSet<>();

                                // Three files are always re-downloaded once the version matches.
                                // Only the code bumps recorded in isNeedRefkeys decide which
                                // preferences change afterwards. Identical paths would share one
                                // map key and be downloaded once.
                                Map<String, String> map = new HashMap<>();

                                String pr_path1 = new UrlChangeHtmlContentUtil(mContext,mGame, mChannelNo, 1).getHtmlPath(mGame);


                                map.put(new File(mContext.getFilesDir().getAbsolutePath() + pr_path1).getAbsolutePath(),
                                        UrlChangeHtmlContentUtil.OSS_XIEYI_NET + pr_path1);

                                String pr_path2 = new UrlChangeHtmlContentUtil(mContext,mGame, mChannelNo, 4).getHtmlPath(policyGameName);


                                map.put(new File(mContext.getFilesDir().getAbsolutePath() + pr_path2).getAbsolutePath() ,
                                        UrlChangeHtmlContentUtil.OSS_XIEYI_NET + pr_path2);



                                String protocol_path = new UrlChangeHtmlContentUtil(mContext,mGame, mChannelNo, 3).getHtmlPath(protocolGameName);


                                map.put(new File(mContext.getFilesDir().getAbsolutePath() + protocol_path).getAbsolutePath() ,
                                        UrlChangeHtmlContentUtil.OSS_XIEYI_NET + protocol_path);




                                // Worked example: stored "1" and config privacy "3" give 3 > 1, so
                                // "privacy" is marked; with equal values nothing is marked.
                                String privacyCode = (String) SharedPreferencesUtil.get(mContext, PRIVACY_CODE_KEY, "1");//当前已联网获取的code

                                int NewPrivacyCode = Integer.valueOf(newPrivacyCode).intValue();
                                int oldPrivacyCode = Integer.valueOf(privacyCode).intValue();

                                if(NewPrivacyCode > oldPrivacyCode){
                                    isNeedRefkeys.add("privacy");
                                }



                                String licenseCode = (String) SharedPreferencesUtil.get(mContext, LICENSE_CODE_KEY, "1");

                                int NewProtocolCode =  Integer.valueOf(newLicenseCode).intValue();
                                int oldProtocolCode =  Integer.valueOf(licenseCode).intValue();

                                if(NewProtocolCode > oldProtocolCode){
                                    isNeedRefkeys.add("license");
                                }


                                if (map.size() > 0) {

                                    // The callback runs on downloadHtml's thread and stores new
                                    // codes only when every file succeeded, so a partial failure
                                    // leaves the old codes and triggers another attempt later.
                                    downloadHtml(mContext, map, new Callable<Boolean>() {

                                        @Override
                                        public void call(Boolean obj) {

                                            if (obj) {
                                                BaseUtil.logDebugMsg(TAG, "本地协议文件升级完成~");

                                                if(isNeedRefkeys.contains("privacy")){
                                                    // The new code is saved together with a reset flag,
                                                    // so the updated agreement is treated as not yet
                                                    // seen.
                                                    SharedPreferencesUtil.put(mContext, PRIVACY_CODE_KEY, newPrivacyCode);
                                                    SharedPreferencesUtil.put(mContext,"policy_exist_type_23", false);
                                                }

                                                if(isNeedRefkeys.contains("license")){
                                                    SharedPreferencesUtil.put(mContext,LICENSE_CODE_KEY, newLicenseCode);
                                                    SharedPreferencesUtil.put(mContext,"protocol_exist_file", "protocol_exist_type",false);

                                                }

                                            }

                                        }

                                    });
                                }

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }





    /**
     * Reports through callable whether the remote feature switch is on. After a true answer it may
     * also refresh the local country list in the background; that refresh does not touch callable.
     */
    public void checkCountryVersion(Context context,Callable<Boolean> callable) {

        WeakReference<Context> contextWeakReference = new WeakReference<Context>(context);
        new Thread(new Runnable() {

            @Override
            public void run() {

                String configStr = HttpUtils.get(UrlChangeHtmlContentUtil.STATIC_DOMAIN_NET + "/area/config.json", "");

                if(PreCheck.isAnyBlank(configStr) || configStr.contains("您当前网络不佳，请稍后再试")){
                    BaseUtil.logDebugMsg(TAG, "网络异常，获取海外开关失败");

                    if(callable!=null){
                        callable.call(false);
                    }
                    return;
                }


                // Set once true has been reported, so an exception thrown later in the version
                // check does not also report false.
                boolean answered = false;
                try {
                    Context mContext = contextWeakReference.get();
                    if (mContext == null) {
                        throw new NullPointerException("Activity is shutdown!");
                    }

                    Gson gson = new Gson();
                    Map<String, String> configMap = gson.fromJson(configStr, Map.class);

                    if (configMap != null && configMap.size() > 0 ) {

                        String allopen = configMap.get("open");//全局是否开启海外,0关闭 1开启
                        String ver = configMap.get("ver");
                        String url = configMap.get("url");

                        // Anything other than exactly "1" counts as off, including a missing key.
                        if(PreCheck.isAnyBlank(allopen)||!"1".equals(allopen)){
                            BaseUtil.logDebugMsg(TAG, "海外功能全局开关已关闭");

                            if(callable!=null){
                                callable.call(false);
                            }

                            return;
                        }

                        if(callable!=null){
                            callable.call(true);
                        }
                        answered = true;


                        // Same pattern as the agreement codes: a default of "1", then a numeric
                        // comparison, e.g. config ver "2" against stored "1" triggers a download.
                        String localVer = (String) SharedPreferencesUtil.get(mContext, AREA_CODE_KEY, "1");//当前已联网获取的code

                        int newVer = Integer.valueOf(ver).intValue();
                        int oldVer = Integer.valueOf(localVer).intValue();

                        if(newVer > oldVer){

                            // AREA_CODE_KEY is advanced only from this success callback, so a
                            // failed download keeps the old version and is retried on the next
                            // check.
                            downloadJson(mContext,url,new Callable<Boolean>(){
                                @Override
                                public void call(Boolean obj) {
                                    if(obj){
                                        SharedPreferencesUtil.put(mContext, AREA_CODE_KEY, ver);
                                    }
                                }
                            });

                        }else {
                            BaseUtil.logDebugMsg(TAG, "本地城市列表选择文件无需更新");
                        }

                    } else if(callable!=null){
                        callable.call(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(callable!=null && !answered){
                        callable.call(false);
                    }
                }
            }
        }).start();
    }




    /**
     * Downloads each entry on one new thread in HashMap iteration order, which is unspecified. A
     * null or empty map starts no thread and never calls callable.
     */
    private void downloadHtml(Context context, Map<String, String> taskMap, Callable<Boolean> callable) {

        if (taskMap != null && taskMap.size() > 0) {

            new Thread(new Runnable() {

                @Override
                public void run() {

                    // Because the loop breaks on the first failure, the final value is true only
                    // if every entry downloaded; entries after a failure are not attempted.
                    boolean isSuccess = false;

                    for (java.util.Map.Entry<String, String> entry : taskMap.entrySet()) {

                        try {
                            // Parent directories are created first so httpGetFile can write to a
                            // nested path such as filesDir/x/y/a.html.
                            File file = new File(entry.getKey()).getParentFile();
                            if (!file.exists()) {
                                new File(entry.getKey()).getParentFile().mkdirs();
                            }
                            // The local path is the map key and the URL is the value; 5000 is the
                            // timeout passed to httpGetFile, and a null result is treated as
                            // failure.
                            File downloaded = HttpUtils.httpGetFile(entry.getKey(), entry.getValue(), 5000);
                            if (null == downloaded){throw new Exception("下载失败");}

                            BaseUtil.logDebugMsg(TAG, entry.getValue() + "：下载成功");
                            isSuccess = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            BaseUtil.logDebugMsg(TAG, entry.getValue() + "：下载失败");
                            isSuccess = false;
                            break;
                        }
                    }

                    if (callable != null) {
                        callable.call(isSuccess);
                    }
                }
            }).start();

        }
    }



    /**
     * Saves the file to filesDir/area.json, replacing any previous copy at that path. callable is
     * called only with true; on failure it logs and calls nothing.
     */
    private void downloadJson(Context context, String jsonUrl, Callable<Boolean> callable) {


        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    File areaFile = HttpUtils.httpGetFile(context.getFilesDir().getAbsolutePath() + "/area.json", jsonUrl, 5000);

                    if (null == areaFile)throw new Exception("国家列表文件下载失败");

                    BaseUtil.logDebugMsg(TAG, "国家列表文件下载成功");
                    if (callable != null) {
                        callable.call(true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    BaseUtil.logDebugMsg(TAG, "国家列表文件下载失败");
                }
            }
        }).start();

    }


    /**
     * Recursively mirrors srcPath into destPath, creating destination directories as needed; for
     * example src/a/b.txt ends up at dest/a/b.txt.
     */
    public static void dirCopy(String srcPath, String destPath) throws IOException {
        File srcDir = new File(srcPath);//原文件夹
        File destDir = new File(destPath);//新文件夹
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        // listFiles returns null when srcPath is not a readable directory; the loop below relies
        // on it being one.
        File[] files = srcDir.listFiles();

        for (File f : files) {
            if (f.isFile()) {
                fileCopy(f.getPath(), destPath + File.separator + f.getName());
            } else {
                dirCopy(f.getPath(), destPath + File.separator + f.getName());
            }
        }
    }

    /**
     * try-with-resources closes both streams even if a read or write throws; an existing
     * destination file is truncated and overwritten.
     */
    public static void fileCopy(String srcPath, String destPath) throws IOException {
        File srcFile = new File(srcPath);
        File destFile = new File(destPath);

        try (InputStream ips = new BufferedInputStream(new FileInputStream(srcFile));
             OutputStream ops = new BufferedOutputStream(new FileOutputStream(destFile))) {
            byte[] buffer = new byte[1024];
            int len = -1;

            //读取原文件源并写到新文件中去
            while ((len = ips.read(buffer)) != -1) {
                // Only len bytes are written, since the last read usually fills just part of the
                // 1024-byte buffer.
                ops.write(buffer, 0, len);
            }
            ops.flush();
        }
    }
}
