/*
 * Sends account login and session-check requests. loginWithSecret first stores the login lifetime
 * in preferences, then builds a request whose secret comes from buildSecret. buildSecret joins the
 * openid, the expire time and the licence id with '#', RSA-encrypts the result with a public key
 * read from the app assets, and hex-encodes it. checkSession posts a session string and parses the
 * reply into UserCheckSessionResultModel. saveLoginExpireTime is also called by the phone login
 * path.
 */
package com.quavatro.tenon.login.model;

import com.quavatro.ingkee.base.utils.digest.Hex;
import com.quavatro.ingkee.entity.account.LoginResultModel;
import com.quavatro.ingkee.mechanism.config.InkeConfig;
import com.quavatro.ingkee.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.ingkee.mechanism.http.build.InkeDefineUrlBuilder;
import com.quavatro.ingkee.network.http.param.ParamEntity;

import platform.framework.base.network.annotation.ParamAnnotations.Request;
import platform.framework.base.network.callback.ResultCallback;
import platform.framework.base.network.callback.response.JsonResponse;
import platform.framework.base.service.device.DeviceInfo;
import platform.framework.base.service.http.HttpRequester;
import platform.framework.base.service.preference.PreferenceManager;
import platform.framework.base.utils.app.AppUtils;
import platform.framework.base.utils.app.crypto.RsaUtils;
import platform.framework.net.model.response.ObjectResponse;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.PublicKey;

import request.RequestHandle;

public class AccountCtrl {

    /**
     * 使用密钥进行登录.
     *
     * @param openid 平台唯一的openid
     * @param loginExpireTime 登录时效
     */
    public static RequestHandle<ObjectResponse<LoginResultModel>> loginWithSecret( String platform, String openid, String access_token, long loginExpireTime, String expire_time, ResultCallback<ObjectResponse<LoginResultModel>> callback) {
        //缓存登录时效
        saveLoginExpireTime(loginExpireTime);
        // The lifetime was stored above, before this request exists, so it is kept even if the
        // login later fails.
        UserAccountSecretRequestParams param = new UserAccountSecretRequestParams();
        param.platform = platform;
        param.openid = openid;
        param.access_token = access_token;
        param.expire_time = expire_time;
        // If encryption throws, buildSecret returns an empty string and the request is still sent
        // with it.
        param.secret = buildSecret(openid, expire_time);
        param.dev_name = DeviceInfo.devName;
        return HttpRequester.sendWithCallback(param, new ObjectResponse<LoginResultModel>(LoginResultModel.class), callback, (byte) 0);
    }

    /**
     * For openid "abc" and expire_time "3600" the plain text is "abc#3600#" followed by the
     * licence id; a null argument becomes the text "null" through concatenation. Any exception is
     * printed and the method returns "".
     */
    public static String buildSecret(String openid, String expire_time) {
        String secret = "";
        String plainText = openid + "#" + expire_time + "#" + InkeConfig.getLicenceId();
        try {
            //通过assets获得证书
            InputStream inputStream = AppUtils.getContext().getResources().getAssets().open("rsa_public_key.pem");
            PublicKey rsaPublicKey = RsaUtils.loadPublicKey(inputStream);
            //使用rsa算法加密数据
            byte[] encodedText = RsaUtils.encrypt(plainText.getBytes(Charset.forName("UTF-8")), rsaPublicKey);
            String hex = Hex.encodeHexString(encodedText);
            secret = hex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return secret;
    }

    /**
     * 校验session.
     */
    public static RequestHandle<JsonResponse<UserCheckSessionResultModel>> checkSession(ResultCallback<JsonResponse<UserCheckSessionResultModel>> callback, String session) {
        CheckSessionRequestParams param = new CheckSessionRequestParams();
        param.session = session;
        return HttpRequester.send(param, new JsonResponse<UserCheckSessionResultModel>(UserCheckSessionResultModel.class),
                callback, (byte) 0);
    }

    /**
     * Both login paths write the same key, so the latest login's value replaces any earlier one.
     */
    public static void saveLoginExpireTime(long expireTime) {
        PreferenceManager.getInstance().putLong("login_expire_time", expireTime);
        PreferenceManager.getInstance().apply();
    }

    /**
     * Unlike the other parameter classes, this one gives its builder a url rather than a urlKey.
     * visitor_uid is never set by loginWithSecret, so it is sent as 0.
     */
    @Request(builder = InkeDefineUrlBuilder.class, url = "App_HOST/api/user/account/logins")
    public static class UserAccountSecretRequestParams extends ParamEntity {
        public String openid;
        public String platform;
        public String access_token;
        public String secret;
        public String dev_name;
        public String expire_time;
        public int visitor_uid;
    }

    @Request(builder = InkeDefaultURLBuilder.class, urlKey = "App_HOST/user/account/check_session")
    public static class CheckSessionRequestParams extends ParamEntity {
        public String session;
    }

    @Request(builder = InkeDefaultURLBuilder.class, urlKey = "App_HOST/user/account/logins")
    public static class LoginWithWechatRequestParams extends ParamEntity {
        public String platform;
        public String weixin_openid;
        public String openid;
        public String access_token;
        public int visitor_uid;
        public String dev_name;
        public String secret;
        public String expire_time;

    }
}
