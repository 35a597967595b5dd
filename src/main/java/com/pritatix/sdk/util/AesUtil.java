package com.pritatix.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with this build's own key. The text is Base64 of a random 12-byte IV followed by the
 * ciphertext and its tag, so text made with any other key is refused rather than misread.
 */
public class AesUtil {
    private static final byte[] KEY = "aam.pritatix.k16".getBytes(StandardCharsets.UTF_8);
    /**
     * This is the GCM nonce length. The tag that follows the ciphertext is 128 bits, or 16 bytes.
     */
    private static final int IV_LENGTH = 12;

    /**
     * Gives "" for empty input and null for anything that is not this build's ciphertext; never
     * throws, because it runs in static initialisers.
     */
    public static String decrypt(String content) {
        if (content == null || content.isEmpty()) {
            return "";
        }
        try {
            byte[] data = Base64.decode(content, Base64.DEFAULT);
            // A length of 12 bytes or less has no ciphertext after the IV, so it is refused
            // without calling the cipher.
            if (data.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(128, data, 0, IV_LENGTH));
            // A wrong key or altered data fails tag verification inside doFinal, which gives null
            // through the catch.
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String encrypt(String content) {
        return encrypt(content, Base64.NO_WRAP);
    }

    /**
     * 上报字段加密，空值返回空串
     */
    public static String aesEncrypt(String content) {
        // Unlike encrypt, empty input gives "" instead of ciphertext.
        if (content == null || content.isEmpty()) {
            return "";
        }
        return encrypt(content);
    }

    /**
     * Encrypts a token into URL-safe text for a request parameter.
     */
    public static String transStr(String content) {
        // Null is encrypted as "", so the result is never empty. 12 IV bytes plus a 16-byte tag
        // make 28 bytes, or 40 Base64 characters.
        return encrypt(content == null ? "" : content, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    private static String encrypt(String content, int flags) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV on every call means the same text encrypts differently each time.
            // An IV must never repeat under one key in GCM.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, flags);
        } catch (Exception e) {
            // The public callers get null on failure.
            return null;
        }
    }
}
