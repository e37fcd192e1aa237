/*
 * Fetches one user's profile from the server and declares the request parameters for the user info
 * and profile update calls. getUserInfo fills a request for a uid with album data. When the caller
 * passes no callback it uses UserInfoCallback. On success that callback saves the returned user
 * into the shared user store and posts an event; on some failures it shows a generic toast. The
 * update parameter classes use boxed Integer fields, which can hold null where an int could not.
 */
package com.quavatro.tenon.login.account.model;

import android.text.TextUtils;

import com.quavatro.ingkee.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.quavatro.tenon.login.R;
import com.quavatro.tenon.login.account.entity.UserResultModel;

import platform.framework.base.error.handler.ErrorCodeUtils;
import platform.framework.base.network.annotation.ParamAnnotations.Request;
import platform.framework.base.network.callback.ResultCallback;
import platform.framework.base.network.callback.response.JsonResponse;
import platform.framework.base.service.event.EventManager;
import platform.framework.base.service.http.HttpRequester;
import com.galleza.common.util.UserManager;
import platform.framework.base.utils.app.AppUtils;
import platform.framework.base.utils.log.logger.LogUtils;
import platform.framework.net.model.error.ErrorCodes;

import request.RequestHandle;

public class UserInfoCtrl {

    /**
     * Default handler used by getUserInfo when the caller supplies none.
     */
    public static class UserInfoCallback implements ResultCallback<JsonResponse<UserResultModel>>{

        @Override
        public void onFailure(int i, String t) {
            // A toast appears only when the server gave no message and the error code's mapping
            // allows one; with a non-empty message nothing is shown here, though the log line is
            // still written.
            if (TextUtils.isEmpty(t)) {
                ErrorCodes eD = ErrorCodes.fromCode(i);
                if (ErrorCodeUtils.shouldShowToast(eD)) {
                    AppUtils.showToast(R.string.operation_failure);
                }
            }
            LogUtils.log("数据请求失败，请稍后再试～");
        }

        @Override
        public void onSuccess(JsonResponse<UserResultModel> userInfoResponse) {
            // A null response or null result returns early without posting the event; a result
            // with a null user still posts it.
            if (userInfoResponse == null) {
                return;
            }

            UserResultModel resultModel = userInfoResponse.getResult();
            if (resultModel == null) {
                return;
            }

            if (resultModel.user != null) {
                UserManager.getInstance().saveUser(resultModel.user);
            }

            // Posted after the save, so a listener that reads the user store on this event finds
            // the new user.
            EventManager.getInstance().sendEvent(50103, 1, 0, null);
        }
    }

    public static RequestHandle<JsonResponse<UserResultModel>> getUserInfo(ResultCallback<JsonResponse<UserResultModel>> callback, int uid) {
        UserInfoReqParam param = new UserInfoReqParam();
        param.id = uid;
        param.with_album = true;

        JsonResponse<UserResultModel> result = new JsonResponse<UserResultModel>(UserResultModel.class);

        // A null callback is replaced here, so a caller can request a refresh without handling the
        // result.
        if (callback == null) {
            callback = new UserInfoCallback();
        }
        return HttpRequester.send(param, result, callback, (byte) 0);
    }

    @Request(builder = InkeDefaultURLBuilder.class, urlKey = "App_HOST/api/user/info")
    public static class UserInfoReqParam extends ParamEntity {
        public int id;
        public boolean with_album = true;
    }

    @Request(builder = InkeDefaultURLBuilder.class, urlKey = "App_HOST/api/user/update_info")
    public static class UpdateUserInfoParam extends ParamEntity {
        public String portrait;
        public String nick;
        public Integer gender;
        public String birth;
        public String location;
        public String description;
        public Integer verified;
        public String verified_reason;
    }

    @Request(builder = InkeDefaultURLBuilder.class, urlKey = "App_HOST/api/user/update_profile")
    public static class UpdateUserProfileParam extends ParamEntity {
        public String portrait;
        public String nick;
        public Integer gender;
        public String birth;
        public String location;
        public String description;
        public String album1;
        public String album2;
        public String hometown;
        public String profession;
        public Integer timbre;
        public String emotion;
        public String optype;
        public Integer verified;
        public String verified_reason;
    }

    /**
     * Shares its endpoint key with UserInfoReqParam but sends req_type instead of the album flag.
     */
    @Request(builder = InkeDefaultURLBuilder.class, urlKey = "App_HOST/api/user/info")
    public static class UserInfoUpStarParam extends ParamEntity {
        public int id;
        public String req_type;
    }
}
