/*
 * Static helpers for Base64 without line breaks, a lower-case hex MD5 and URL encoding with UTF-8.
 */
package com.jl.common.tools;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DecodeUtils {

    private DecodeUtils() {
    }

    public static byte[] base64Decoding(String content) {
        return Base64.decode(content, Base64.NO_WRAP);
    }

    public static String base64EncodeToString(byte[] data) {
        // NO_WRAP keeps the output on a single line, with no newline every 76 characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking gives 0 to 255 and %02x pads to two digits, so byte -1 becomes "ff" and
                // 10 becomes "0a". A 16-byte digest gives 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String urlEncode(String text) {
        try {
            // Null is encoded as "". Spaces become + and other unsafe bytes become %XX.
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
