/*
 * Loads the native SocketHooker library when the class is first used and exposes its Run and
 * Release entry points, plus the static callbacks onMessage and onConnect. onConnect decides
 * whether a connection to a given IP may go ahead. It strips the IPv4-mapped IPv6 prefix and looks
 * the address up in a local IP database, or asks a remote service for its country and caches the
 * answer. Countries other than CN or unKnow are refused, and refusals from the remote path are
 * also appended to ipCheck.txt under the FilesDir SDK environment path. setContext must run first,
 * because the database calls use the stored Activity.
 */
package com.pritatix.lthook;

import android.app.Activity;
import android.util.Log;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.IpRecordDbUtil;

import org.json.JSONObject;

public class SocketHooker {
    private static String TAG = "com.pritatix.sdk.ipcheck";

    /**
     * This field is static even though an instance method sets it. onConnect passes it to every
     * database call, so it stays null until setContext runs.
     */
    private static Activity mActivity;

    /**
     * 单例实现
     * @return
     */
    public static SocketHooker getInstance(){
        return SocketHooker.SocketHookerHolder.INSTANCE;
    }

    private static class SocketHookerHolder{
        private final static SocketHooker INSTANCE = new SocketHooker();
    }

    static {
        try {
            System.loadLibrary("SocketHooker");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 原生方法
    public static native void Run();
    public static native void Release();

    /*
    * 获取手机context
    * */
    public void setContext(Activity activity) {
        mActivity = activity;
    }

    /**
     * 错误回调（目前未使用）
     * @param unknown1
     * @param unknown2
     */
    public static void onMessage(int unknown1, String unknown2) {
        // 原生层过来的消息回调
    }

    /**
     * 监听链接处理
     * 注意：ipv6访问ipv4时，ip会有头"::ffff:"
     *
     * @param ip   服务器ip
     * @param port 端口号
     * @return
     */
    public static synchronized boolean onConnect(String ip, String port) {
        // Defaults to allowing the connection. An exception, an empty response or a status other
        // than success all leave it allowed.
        boolean allowConnect = true;
        try{
            // 暂时排出 203.0.113.46
            if(!ip.contains("203.0.113.46")){
                //清除头"::ffff:"
                ip = ip.replaceAll("::ffff:", "");
                //查询数据库
                String country = IpRecordDbUtil.defaultDB().queryIp(mActivity, ip);
                if (country != null) {
                    BaseUtil.d(TAG, "本地记录的" + " " + ip + ":" + country);
                    // The comparison ignores case, so "cn" or "UNKNOW" also let the connection
                    // through.
                    if (!("CN".equalsIgnoreCase(country) || "unKnow".equalsIgnoreCase(country))) {
                        allowConnect = false;
                    }
                } else { //数据库中查不到ip
                    String params = "ip=" + ip;
                    //请求服务器检测ip
                    String url = "https://login.sdk-vendor.example/ip/getIpContry.do";
                    String content = HttpUtils.get(url, params);
                    if (content != null && content.length() > 0) {
                        JSONObject jsonObject = new JSONObject(content);
                        if (jsonObject.getString("status").equals("success")) {
                            country = jsonObject.getString("data");
                            //请求结果保存到数据库
                            IpRecordDbUtil.defaultDB().savaIp(mActivity,ip,country);
                            Log.d(TAG,"请求服务器是否为境外ip：" + country);
                            if (!("CN".equalsIgnoreCase(country) || "unKnow".equalsIgnoreCase(country))) {
                                //保存到/data/data/%packagename%/files目录下的ipCheck.txt文本中
                                String ipCheckPath = PritatixSDK.getEnv("FilesDir")+"/"+"ipCheck.txt";
                                String data = ip+"="+country+"\n";
                                FileUtil.addData(ipCheckPath,data);
                                allowConnect = false;
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
       return allowConnect;
    }
}
