/*
 * Reads and writes UTF-8 text files. It saves and loads whole files in a given folder, appends to
 * a path, and reads streams and assets. It also saves, loads and deletes files in a pritatixSdk
 * folder at the root of external storage. Writes create missing parent folders, and the stream
 * readers always close the stream they are given.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {
    /**
     * 同一设备上各游戏共用的SDK数据目录（隐私记录等）
     */
    private static final String PRITATIX_DIR = "pritatixSdk";

    public static void saveData(String data, String dir, String fileName) throws IOException {
        // Overwrites any existing file rather than appending.
        write(new File(dir, fileName), data, false);
    }

    /**
     * 文件不存在时返回null
     */
    public static String loadData(String dir, String fileName) throws IOException {
        File file = new File(dir, fileName);
        // Only a missing file gives null; a file that exists but cannot be read throws.
        if (!file.exists()) {
            return null;
        }
        return readAssetsTxt(new FileInputStream(file));
    }

    /**
     * 读取SDK共用目录下的文件，不存在时返回空串
     */
    public static String loadPritatixData(String fileName) throws IOException {
        String data = loadData(getPritatixDir(), fileName);
        // Null becomes "", so callers cannot tell a missing file from an empty one.
        return data == null ? "" : data;
    }

    public static void savePritatixData(String data, String fileName) throws IOException {
        saveData(data, getPritatixDir(), fileName);
    }

    public static void deletePritatixFile(String fileName) {
        // The delete result is ignored; a missing file is no error.
        new File(getPritatixDir(), fileName).delete();
    }

    /**
     * 追加内容到文件末尾
     */
    public static void addData(String path, String data) {
        // Errors are printed, not thrown, so callers never learn that an append failed.
        try {
            write(new File(path), data, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取整个流（UTF-8）并关闭
     */
    public static String readAssetsTxt(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding only after all bytes are read keeps multibyte characters that span two
            // reads intact; the whole content is held in memory.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Closes the stream on every path, so the caller must not reuse it.
            in.close();
        }
    }

    /**
     * 读取加密存放的资源并解密
     */
    public static String readAssetsAesTxt(InputStream in) throws IOException {
        // Trimming drops surrounding whitespace such as a trailing newline before decoding; per
        // AesUtil.decrypt an empty file gives "" and other text that is not its ciphertext gives
        // null.
        return AesUtil.decrypt(readAssetsTxt(in).trim());
    }

    /**
     * 读取assets下的文件，失败返回空串
     */
    public static String readJsonFile(String fileName, Context context) {
        try {
            // A missing asset or read error gives "" rather than an exception.
            return readAssetsTxt(context.getAssets().open(fileName));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String getPritatixDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + PRITATIX_DIR;
    }

    private static void write(File file, String data, boolean append) throws IOException {
        File parent = file.getParentFile();
        // If mkdirs fails, the FileOutputStream below throws the IOException to the caller.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        }
    }
}
