package com.pritatix.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * SDK settings, read from assets/pritatix.properties.
 */
public class PropertiesUtil {
    public static final String PROPERTIES_FILE = "pritatix.properties";
    public static String GAME = "game";
    public static String CHANNEL_TYPE = "channelType";
    public static String GAME_NAME = "gameName";
    public static String LOG_SWITCH = "logSwitch";

    private static final Properties sProperties = new Properties();

    public static void defaultProperties(Context context) {
        try (InputStream in = context.getAssets().open(PROPERTIES_FILE)) {
            sProperties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 未配置时返回null
     */
    public static String getPropertiesValue(String key) {
        return sProperties.getProperty(key);
    }

    public static String[] getPropertiesValues(String key, String separator) {
        String value = getPropertiesValue(key);
        return value == null ? null : value.split(separator);
    }

    /**
     * 读取文件中的配置，文件不存在时返回空配置
     */
    public static Properties loadConfig(String dir, String fileName) {
        Properties properties = new Properties();
        File file = new File(dir, fileName);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    public static void saveConfig(String dir, String fileName, Properties properties) {
        try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            properties.store(out, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
