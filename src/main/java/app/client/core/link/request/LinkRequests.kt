package app.client.core.link.request

import com.cynorex.network.ApiResponse
import com.quavatro.ingkee.mechanism.http.build.InkeDefineUrlBuilder
import com.quavatro.ingkee.network.http.param.ParamEntity
import lib.base.request.RequestHelper
import platform.framework.base.network.annotation.ParamAnnotations
import rx.Observable

/** Call invitations. */
object LinkRequests {

    /** The invitation's outcome: [success] 0 the call may start, 4 a phone must be bound, 5 coins are short. */
    class InviteResult(val success: Int = -1, val failMsg: String? = null)

    @ParamAnnotations.Request(builder = InkeDefineUrlBuilder::class, url = "App_HOST/api/link/invite")
    class InviteParam(val target_uid: Int, val type: Int) : ParamEntity()

    /** Invites user [uid] to a call of [type] (1 video). */
    fun requestLink(uid: Int, type: Int): Observable<ApiResponse<InviteResult>> =
        RequestHelper.request(InviteParam(uid, type), ApiResponse(InviteResult::class.java), null, 0)
}
