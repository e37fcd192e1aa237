/*
 * Builds and sends phone-based account requests: login by token or by verification code,
 * requesting login codes, binding a phone, and rebinding with a short code. Each static method
 * fills one parameter class, whose annotation picks the endpoint, and hands it to HttpRequester
 * with a response wrapper naming the model to parse. The rebind and update-code calls read the
 * current uid from the user store. phoneLogin also writes a fixed 30-day login lifetime through
 * AccountCtrl before sending.
 */
package com.quavatro.tenon.login.model;

import com.quavatro.ingkee.common.plugin.model.BaseModel;
import com.quavatro.ingkee.entity.account.LoginResultModel;
import com.quavatro.ingkee.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.ingkee.mechanism.http.build.InkeDefineUrlBuilder;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.quavatro.tenon.login.account.entity.PhoneVoiceCodeModel;
import com.quavatro.tenon.login.account.entity.ShortCodeModel;

import platform.framework.base.network.annotation.ParamAnnotations.Request;
import platform.framework.base.network.callback.ResultCallback;
import platform.framework.base.network.callback.response.JsonResponse;
import platform.framework.base.service.device.DeviceInfo;
import platform.framework.base.service.http.HttpRequester;
import com.galleza.common.util.UserManager;
import platform.framework.net.model.response.ObjectResponse;

import java.util.concurrent.TimeUnit;

import request.RequestHandle;

public class PhoneLoginCtrl {

    /**
     * 快速登录
     * @param token 闪验获取的手机号加密token
     */
    public static RequestHandle<ObjectResponse<LoginResultModel>> fastLogin(String token){
        FastLoginParam param = new FastLoginParam();
        param.token = token;
        // This is the only send in this class that passes a null callback, so the caller works
        // only with the returned handle.
        return HttpRequester.sendWithCallback(param, new ObjectResponse<LoginResultModel>(LoginResultModel.class), null, (byte) 0);
    }


    /**
     * 验证码登录
     *
     * @param phone       手机号码
     * @param code        短信或语音验证码
     * @param secret      密钥
     */
    public static RequestHandle<ObjectResponse<LoginResultModel>> phoneLogin(ResultCallback<ObjectResponse<LoginResultModel>> callback, String request_id, String phone, String code, String secret, int visitor_uid) {
        UserPhoneLoginRequest param = new UserPhoneLoginRequest();
        param.phone = phone;
        param.code = code;
        param.secret = secret;
        param.request_id = request_id;
        param.dev_name = DeviceInfo.devName;
        param.visitor_uid = visitor_uid;
        // Thirty days is 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, which is beyond int range, so
        // it is kept as a long. It is saved before sending, so it is stored even if the login
        // fails, and it replaces any value left by loginWithSecret.
        long expireTime = TimeUnit.DAYS.toMillis(30);
        AccountCtrl.saveLoginExpireTime(expireTime);
        return HttpRequester.sendWithCallback(param, new ObjectResponse<LoginResultModel>(LoginResultModel.class), callback, (byte) 0);
    }

    /**
     * 请求获取验证码
     * @param phone       手机号
     * @param region      国家代码
     */
    public static RequestHandle<JsonResponse<PhoneVoiceCodeModel>> requestPhoneCode(ResultCallback<JsonResponse<PhoneVoiceCodeModel>> callback, String phone, String region, String secret, String source) {
        UserPhoneCodeRequest param = new UserPhoneCodeRequest();
        param.phone = phone;
        param.region = region;
        param.secret = secret;
        param.source = source;
        // The region is passed through as given, with no check or default.
        return HttpRequester.sendWithCallback(param,
                new JsonResponse<PhoneVoiceCodeModel>(PhoneVoiceCodeModel.class), callback, (byte) 0);
    }

    /**
     * 更新手机号
     */
    public static RequestHandle<JsonResponse<BaseModel>> rebindNumber(ResultCallback<JsonResponse<BaseModel>> callback, String phone, String request_id, String shortcode) {
        RebindNumberRequest param = new RebindNumberRequest();
        // The uid comes from the user store rather than from the caller, so the rebind applies to
        // whoever is signed in.
        param.uid = UserManager.getInstance().getUid();
        // Every rebind sent from here uses step 2; this class has no method that sends another
        // step.
        param.step = 2;
        param.phone = phone;
        param.request_id = request_id;
        param.shortcode = shortcode;
        return HttpRequester.sendWithCallback(param,
                new JsonResponse<BaseModel>(BaseModel.class), callback, (byte) 0);
    }

    public static RequestHandle<JsonResponse<ShortCodeModel>> requestUpdatePhoneCode(ResultCallback<JsonResponse<ShortCodeModel>> callback, String phone, String region, String functype) {
        UpdatePhoneCodeRequest param = new UpdatePhoneCodeRequest();
        // Like rebindNumber, this reads the signed-in uid instead of taking it as a parameter.
        param.uid = UserManager.getInstance().getUid();
        param.phone = phone;
        param.region = region;
        // The channel is the same fixed value for every update-code request; only functype varies
        // by caller.
        param.channel = "authen";
        param.functype = functype;
        return HttpRequester.sendWithCallback(param,
                new JsonResponse<ShortCodeModel>(ShortCodeModel.class), callback, (byte) 0);
    }

    @Request(builder = InkeDefaultURLBuilder.class, urlKey = "App_HOST/user/account/phone_login")
    public static class UserPhoneLoginRequest extends ParamEntity {
        public String phone;
        public String code;
        public String secret;
        public String request_id;
        public String dev_name;
        public int visitor_uid;
    }

    @Request(builder = InkeDefaultURLBuilder.class, urlKey = "App_HOST/user/account/phone_code")
    public static class UserPhoneCodeRequest extends ParamEntity {
        public String phone;
        public String region;
        public String secret;
        public String source;
    }

    @Request(builder = InkeDefaultURLBuilder.class, urlKey = "App_HOST/user/authen/rebind_phone")
    public static class RebindNumberRequest extends ParamEntity{
        public int uid;
        public int step;
        public String phone;
        public String request_id;
        public String shortcode;
    }


    /**
     * Same endpoint key and fields as RebindNumberRequest; the two differ only by type name.
     */
    @Request(builder = InkeDefaultURLBuilder.class, urlKey = "App_HOST/user/authen/rebind_phone")
    public static class UnbindPhoneRequest extends ParamEntity{
        public int uid;
        public int step;
        public String phone;
        public String request_id;
        public String shortcode;
    }

    /**
     * Gives its builder a url, like the account login request, while the other classes here use
     * urlKey.
     */
    @Request(builder = InkeDefineUrlBuilder.class, url = "App_HOST/user/account/shanyan_login")
    public static class FastLoginParam extends ParamEntity{
        public String token;
    }

    @Request(builder = InkeDefaultURLBuilder.class, urlKey = "App_HOST/user/authen/send_short_code")
    public static class UpdatePhoneCodeRequest extends ParamEntity{
        public int uid;
        public String phone;
        public String region;
        public String channel;
        public String functype;
    }

    /**
     * Unlike phoneLogin, this sends no device name or visitor uid and does not touch the stored
     * login lifetime.
     */
    public static RequestHandle<JsonResponse<BaseModel>> bindPhone(ResultCallback<JsonResponse<BaseModel>> callback, String request_id, String phone, String code, String secret) {
        UserPhoneBindRequest param = new UserPhoneBindRequest();
        param.request_id = request_id;
        param.phone = phone;
        param.code = code;
        param.secret = secret;
        return HttpRequester.sendWithCallback(param, new JsonResponse<BaseModel>(BaseModel.class), callback, (byte) 0);
    }

    @Request(builder = InkeDefaultURLBuilder.class, urlKey = "App_HOST/user/account/phone_bind")
    public static class UserPhoneBindRequest extends ParamEntity {
        public String request_id;
        public String phone;
        public String code;
        public String secret;
    }
}
