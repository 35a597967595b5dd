/*
 * Builds protocol text paths of the form /protocols/<channel>/<type><channel suffix>/<game>.txt
 * and loads the text behind one of them. The four-argument constructor derives each part from the
 * game id, the sdkCp property, channelNo and the numeric type. getHtml then tries, in order, a
 * copy under the app files directory (game, then common), the remote server (game, then common)
 * and finally the bundled assets, and returns the first hit. Any exception along the way, a
 * collected Context included, becomes a fixed apology message instead of propagating.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

public class UrlChangeHtmlContentUtil {
    // 静态页面域名
    public final static String STATIC_DOMAIN_NET = AesUtil.decrypt("uq9YR+2KUWTSP1E8c6odjm8E1WM0zVKJoHzG3UIhOAU=");
    // 协议html文件地址
    public static final String OSS_XIEYI_NET = AesUtil.decrypt("xc8kUPscPvtacEvs7Gfdu2nvTC2udjF+Qz8Gpco3Y9Y=");

    /**
     * Path parts are set by the constructors; getHtml and the path builders only read them.
     */
    int type;
    String game;
    String channel;
    String xieyiType;
    String isChannel;
    String channelNo;
    WeakReference<Context> reference;

    public UrlChangeHtmlContentUtil(String game) {
        this.game = game;
        if(PreCheck.isNum(game)) {
            this.channel = "jys";
        } else {
            this.channel = "pritatix/v1";
        }
    }

    /**
     * Channel choice, for example: numeric game "2001" gives demo, numeric "1001" gives jys/v1,
     * and a non-numeric game gives demo only when sdkCp is "demo", otherwise pritatix/v1. Type 4
     * replaces the game with common and drops the /channel suffix, so every game shares one tips
     * file.
     */
    public UrlChangeHtmlContentUtil(Context context, String game,String channelNo, int type) {
        this.reference = new WeakReference<>(context);
        this.game = game;
        this.type = type;
        this.channelNo = channelNo;
        String sdkCp = PropertiesUtil.getPropertiesValue("sdkCp");
        if(PreCheck.isNum(game)) {
            if(game.startsWith("2"))
                this.channel = "demo";
            else
                this.channel = "jys/v1";
        } else {
            if ("demo".equals(sdkCp)){
                this.channel = "demo";
            }else {
                this.channel = "pritatix/v1";
            }
        }
        // Non-official channels read from a /channel subfolder, and only then does getHtml append
        // channelNo to the game name.
        if (!BaseUtil.isOfficial(channelNo)){
            this.isChannel = "/channel";
        }else {
            this.isChannel = "";
        }
        if(type == 1) {
            xieyiType = "privacy";
        } else if(type == 2) {
            xieyiType = "protocol";
        } else if(type == 3) {
            xieyiType = "license";
        }else if(type == 4) {
            xieyiType = "tips/Android";
            isChannel = "";
            this.game = "common";
        }else {
            xieyiType = "";
        }
    }

    /**
     * Unlike getHtml, this never appends channelNo; a blank argument falls back to the stored
     * game.
     */
    public String getHtmlPath(String game){
        if (PreCheck.isAnyBlank(game)){
            game = this.game;
        }
        return String.format("/protocols/%s/%s%s/%s.txt", channel, xieyiType,isChannel, game);
    }

    public String getSwitchPath(){
        return String.format("/protocols/%s/switch/switch.txt", channel);
    }

    public String getHtml() {
        try {
            String htmlContent = "";
            // With the one-argument constructor reference is null, so this line throws and the
            // catch returns the apology text.
            Context context = this.reference.get();
            if(context == null)
                throw new NullPointerException("Activity is shutdown !!!");
            String path;
            String pathCommon;
            File gameFile = null;
            File commonFile = null;

            // A local copy, so the channelNo appended here and the "common" fallback below leave
            // the field, and further getHtml() calls, unchanged.
            String game = this.game;
            // For example, channel pritatix/v1, type 1, game abc and non-official channelNo 100
            // give /protocols/pritatix/v1/privacy/channel/abc100.txt.
            if(!PreCheck.isAnyBlank(this.isChannel)) {
                game = game + channelNo;
            }

            path = String.format("/protocols/%s/%s%s/%s.txt", channel, xieyiType,isChannel, game);
            pathCommon = String.format("/protocols/%s/%s%s/%s.txt", channel, xieyiType,isChannel, "common");

            gameFile = new File(context.getFilesDir().getAbsolutePath() + path);
            commonFile = new File(context.getFilesDir().getAbsolutePath() + pathCommon);
            // 检测本地sd文件并优先加载sd卡文件
            if (gameFile.exists()){
                BaseUtil.logErrorMsg("matl","==========读取本地sd卡目录game文件=========");
                return FileUtil.readAssetsTxt(new FileInputStream(gameFile.getAbsolutePath()));
            }else if (commonFile.exists()){
                BaseUtil.logErrorMsg("matl","==========读取本地sd卡目录common文件=========");
                return FileUtil.readAssetsTxt(new FileInputStream(commonFile.getAbsolutePath()));
            }
            // 服务器读取
            htmlContent = HttpUtils.get(OSS_XIEYI_NET + path, "");
            // A response carrying the network-failure text counts as a miss, just as a blank one
            // does, and moves on to the remote common file.
            if (!PreCheck.isAnyBlank(htmlContent) && !htmlContent.contains("您当前网络不佳，请稍后再试")){
                BaseUtil.logErrorMsg("matl","==========使用线上game=========");
                // The path that actually served the text is handed to checkLocalFiles, so it
                // receives either the game path or the common path.
                CheckAndUpdateProtocolUtil.getInstance().checkLocalFiles(context,path);
                return htmlContent;
            }else {
                game = "common";
                String pathCommonGame =  String.format("/protocols/%s/%s%s/%s.txt", channel, xieyiType,isChannel, game);
                htmlContent = HttpUtils.get(OSS_XIEYI_NET + pathCommonGame, "");
                if (!PreCheck.isAnyBlank(htmlContent) && !htmlContent.contains("您当前网络不佳，请稍后再试")){
                    BaseUtil.logErrorMsg("matl","==========使用线上common=========");
                    CheckAndUpdateProtocolUtil.getInstance().checkLocalFiles(context,pathCommonGame);
                    return htmlContent;
                }
            }
            BaseUtil.logErrorMsg("matl","==========读取assets目录=========");
            // Last resort reads the encrypted common file bundled under assets/html, using the
            // common path even when a game file was asked for.
            return FileUtil.readAssetsAesTxt(context.getAssets().open("html" + pathCommon));

        } catch (Exception e){
            e.printStackTrace();
            return "深感抱歉，协议内容获取失败，请您检查网络！";
        }
    }

}
