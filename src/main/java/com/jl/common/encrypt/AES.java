/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the UTF-8 bytes of
 * the given strings as key and IV. Ciphertext travels as Base64 text: encrypt Base64-encodes the
 * cipher output, and decrypt Base64-decodes its input before deciphering. Both methods return an
 * empty string on empty content or key, and on any of the caught cipher exceptions, which they log
 * first.
 */
package com.jl.common.encrypt;

import android.text.TextUtils;

import com.jl.common.consent.ToolsConsent;
import com.jl.common.tools.DecodeUtils;
import com.jl.common.tools.Logger;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 该类负责AES加密解密
 */
public final class AES {

    /**
     * @param content ciphertext base64 text
     * @return plaintext or "" if wrong
     */
    public static String decrypt(String content, String secretKey, String initVector) {
        // An empty content or key returns "" before any cipher work; initVector is not checked
        // here, so it must be non-null.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(secretKey)) {
            return "";
        }
        // AES needs key bytes of length 16, 24 or 32 and IV bytes of length 16. Other lengths make
        // init throw, which the catch turns into "". Lengths count UTF-8 bytes, so a 16-character
        // key with one two-byte character is 17 bytes and is rejected.
        IvParameterSpec iv = new IvParameterSpec(initVector.getBytes(ToolsConsent.UTF_8));
        SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getBytes(ToolsConsent.UTF_8), "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            // Base64 decoding must come before deciphering because encrypt emits Base64 text; a
            // wrong key or altered text usually surfaces as BadPaddingException and yields "".
            return new String(cipher.doFinal(DecodeUtils.base64Decoding(content)));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException
                | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException e) {
            Logger.error("JL_SDK_EXCEPTION", "AES decrypt exception", e);
        }
        return "";
    }

    /**
     * @param content plaintext
     * @return ciphertext or "" if wrong
     */
    public static String encrypt(String content, String secretKey, String initVector) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(secretKey)) {
            return "";
        }
        IvParameterSpec iv = new IvParameterSpec(initVector.getBytes(ToolsConsent.UTF_8));
        SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getBytes(ToolsConsent.UTF_8), "AES");
        try {
            // Transformation names are matched case-insensitively, so this is the same
            // transformation decrypt uses.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            // Padding rounds the output up to the next 16-byte block; e.g. 20 bytes of plaintext
            // give 32 bytes of ciphertext, which is 44 Base64 characters.
            byte[] encrypted = cipher.doFinal(content.getBytes(ToolsConsent.UTF_8));
            return DecodeUtils.base64EncodeToString(encrypted);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException
                | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException e) {
            Logger.error("JL_SDK_EXCEPTION", "AES encrypt exception", e);
        }
        return "";
    }
}
