package app.client.core.link.request

import com.cynorex.network.ApiResponse
import com.galleza.soulmatch.link.model.BaseFailMsgBean
import com.quavatro.ingkee.mechanism.http.build.InkeDefineUrlBuilder
import com.quavatro.ingkee.network.http.param.ParamEntity
import lib.base.request.RequestHelper
import platform.framework.base.network.annotation.ParamAnnotations
import rx.Observable

/** Call invitations. */
object LinkRequests {

    @ParamAnnotations.Request(builder = InkeDefineUrlBuilder::class, url = "App_HOST/api/link/invite")
    class InviteParam(val target_uid: Int, val type: Int) : ParamEntity()

    /** Invites user [uid] to a call of [type] (1 video): [BaseFailMsgBean.success] 0 rings, 4 a phone must be bound, 5 coins are short. */
    fun requestLink(uid: Int, type: Int): Observable<ApiResponse<BaseFailMsgBean>> =
        RequestHelper.request(InviteParam(uid, type), ApiResponse(BaseFailMsgBean::class.java), null, 0)
}
