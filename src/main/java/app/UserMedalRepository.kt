package app

import com.cynorex.network.ApiResponse
import com.galleza.soulmatch.UserHonorsParam
import com.galleza.soulmatch.UserMedalList
import lib.base.request.RequestHelper
import rx.Observable

/** Users' honors, such as whether they have a voice card. */
object UserMedalRepository {
    /** The honors of [uids]; [includeAudit] counts cards still under review. */
    fun getUserMedals(uids: List<Int>, includeAudit: Boolean): Observable<ApiResponse<UserMedalList>> =
        RequestHelper.request(UserHonorsParam().apply {
            this.uids = uids
            card_include_audit = if (includeAudit) 1 else 0
        }, ApiResponse(UserMedalList::class.java), null, 0)
}
