package com.pritatix.sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.pritatix.sdk.callback.Callable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP请求：成功返回响应内容；任何失败（异常、非2xx、地址为空或非法）返回含NET_ERROR的文本。
 * get/post为阻塞调用，只能在子线程使用；async*在子线程请求，回调在UI线程。
 */
public class HttpUtils {
    private static final String NET_ERROR = "您当前网络不佳，请稍后再试";
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "pritatix-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static String get(String url, String params) {
        if (url != null && !PreCheck.isAnyBlank(params)) {
            url = url + (url.contains("?") ? "&" : "?") + params;
        }
        return request("GET", url, null, null);
    }

    public static String post(String url, String params) {
        return request("POST", url, "application/x-www-form-urlencoded; charset=UTF-8", params);
    }

    public static void asyncGet(final String url, final String params, final Callable<String> callable) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callBack(callable, get(url, params));
            }
        });
    }

    /**
     * 请求体原样发送，如 params=json
     */
    public static void asyncPost(final String url, final String params, final Callable<String> callable) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callBack(callable, post(url, params));
            }
        });
    }

    /**
     * 以表单方式提交map
     */
    public static void asyncPost(String url, Map params, Callable<String> callable) {
        StringBuilder body = new StringBuilder();
        try {
            if (params != null) {
                for (Object key : params.keySet()) {
                    Object value = params.get(key);
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(String.valueOf(key), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        asyncPost(url, body.toString(), callable);
    }

    /**
     * 下载文件到savePath，失败返回null
     */
    public static File httpGetFile(String savePath, String url, int timeout) throws Exception {
        HttpURLConnection conn = null;
        File file = new File(savePath);
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return file;
        } catch (Exception e) {
            file.delete();
            throw e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static String request(String method, String url, String contentType, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, method + " " + url + " -> " + code);
                return NET_ERROR;
            }
            return FileUtil.readAssetsTxt(conn.getInputStream());
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, method + " " + url + " failed: " + e);
            return NET_ERROR;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static void callBack(final Callable<String> callable, final String result) {
        if (callable == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callable.call(result);
            }
        });
    }
}
