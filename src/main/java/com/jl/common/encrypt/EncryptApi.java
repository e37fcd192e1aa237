/*
 * Rebuilds the AES key, the AES IV and the signing key from the names of files in three assets
 * folders, and passes them to AES or to an MD5 digest. Every encrypt, decrypt and sign call lists
 * the assets again, because nothing is cached. A missing or empty folder yields "" for its key.
 * AES then returns "", and the signature is taken over the text alone.
 */
package com.jl.common.encrypt;

import android.content.Context;

import com.jl.common.tools.DecodeUtils;
import com.jl.common.tools.Logger;

import java.io.IOException;

public final class EncryptApi {

    /**
     * 返回AES解密后的数据，失败则返回""
     *
     * @param context 用来读取Assets的Context
     * @param content 加密后的数据
     * @return 解密后的数据
     */
    public static String aesDecrypt(Context context, String content) {
        return AES.decrypt(content, aesKey(context), aesIv(context));
    }

    /**
     * 返回AES加密后的数据，失败则返回""
     *
     * @param context 用来读取Assets的Context
     * @param content 待加密的数据
     * @return 加密后的数据
     */
    public static String aesEncrypt(Context context, String content) {
        return AES.encrypt(content, aesKey(context), aesIv(context));
    }

    public static String aesIv(Context context) {
        return readKey(context, "jl_game/ai");
    }

    public static String aesKey(Context context) {
        return readKey(context, "jl_game/ak");
    }

    /**
     * Rebuilds a key from the asset file names in path, each named "index#char".
     */
    public static String readKey(Context context, String path) {
        try {
            // Each entry name carries both a key character and its position, so the order in which
            // the listing returns entries does not matter.
            String[] keyArraywithOrder = context.getAssets().list(path);
            if (keyArraywithOrder == null || keyArraywithOrder.length == 0) {
                Logger.error("JL_SDK_ERROR", "there is no files in path %s", path);
                return "";
            }
            // The array has one slot per entry, so indices must run from 0 to n-1 without gaps.
            // For example, entries "1#b" and "0#a" rebuild "ab". A repeated index overwrites the
            // earlier character and leaves some slot as the null character.
            char[] secretArray = new char[keyArraywithOrder.length];
            for (String ssecretChar : keyArraywithOrder) {
                // Only the text before the first '#' is parsed as the index, and only the one
                // character after it is kept. A non-numeric prefix throws NumberFormatException,
                // which the IOException handler below does not catch.
                secretArray[Integer.parseInt(ssecretChar.split("#")[0])] =
                        ssecretChar.charAt(ssecretChar.indexOf('#') + 1);
            }
            return new String(secretArray);
        } catch (IOException e) {
            Logger.error("JL_SDK_EXCEPTION", "Read Key exception", e);
        }
        return "";
    }

    /**
     * @param context 用来读取Assets的Context
     * @param text    待计算sign的数据
     * @return text 通过签名算法加密后，计算的签名
     */
    public static String sign(Context context, String text) {
        // The signature is the MD5 of the text with the signing key appended; e.g. text "a=1" and
        // key "k" digest the string "a=1k".
        return DecodeUtils.MD5(text + signKey(context));
    }

    public static String signKey(Context context) {
        return readKey(context, "jl_game/sk");
    }
}
