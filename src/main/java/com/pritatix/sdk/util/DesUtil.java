/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, Base64 on the outside and
 * UTF-8 inside. Both directions build their cipher from the same KEY bytes, so text is readable
 * only by code with this key.
 */
package com.pritatix.sdk.util;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES-CBC with this build's own key, for the SDK config and the privacy record files.
 */
public class DesUtil {
    private static final byte[] KEY = "aam#des8".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String content) {
        try {
            // A null content throws inside the try and gives null; the Base64 output has no line
            // breaks.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gives null for null input and for text that is not this build's ciphertext.
     */
    public static String decrypt(String content) {
        if (content == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(content, Base64.DEFAULT);
            // Empty input, or input that decodes to no bytes, gives null without reaching the
            // cipher; invalid Base64 throws and also gives null.
            if (data.length == 0) {
                return null;
            }
            byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(data);
            // The strict decoder turns output that is not valid UTF-8 into null instead of text
            // with replacement characters.
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(plain)).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解密SDK配置
     */
    public static String decryptConfig(String content) {
        return decrypt(content);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // The key bytes also serve as the IV; DES takes an 8-byte key and an 8-byte IV, so KEY
        // must stay exactly 8 bytes.
        cipher.init(mode, new SecretKeySpec(KEY, "DES"), new IvParameterSpec(KEY));
        return cipher;
    }
}
