/*
 * Sends the call-signalling requests: starting, answering and stopping a call, and checking wait
 * status. Each request is fired at once, and the method returns a ResponseLiveData that receives
 * the reply later, when onNext runs. Failures are handed to a DefaultSubscriber, whose message
 * names the call and its argument. startCall and respondCall also set MatchManager's call-active
 * flag and report to LinkTracker, mapping the integer call type to a separate tracking code.
 */
package app.link.call

import androidx.lifecycle.LiveData
import app.link.tracking.LinkTracker
import com.cynorex.network.ApiResponse
import com.galleza.soulmatch.link.MatchManager
import com.galleza.soulmatch.link.model.ApiCallingCall
import com.galleza.soulmatch.link.model.ApiCallingCheckWaitStatus
import com.galleza.soulmatch.link.model.ApiCallingRespCall
import com.galleza.soulmatch.link.model.ApiCallingStopCall
import com.galleza.soulmatch.link.model.ApiVideoSpeedCalling
import com.galleza.soulmatch.link.model.ApiVoiceSpeedCalling
import com.galleza.soulmatch.link.model.BaseFailMsgBean
import com.galleza.soulmatch.link.model.CallingCheckWaitStatusBean
import com.galleza.soulmatch.link.track.LinkRequestTrack
import com.galleza.soulmatch.link.track.LinkResponseTrack
import com.galleza.soulmatch.toLogMessage
import com.quavatro.ingkee.network.http.DefaultSubscriber
import com.quavatro.ingkee.network.http.param.ParamEntity
import com.galleza.common.util.Logger2 as Logger
import lib.base.request.RequestHelper
import com.galleza.common.util.UserManager
import support.livedata.ResponseLiveData

object CallingRequests {
/**
 * The request class depends on type: 2 is a voice speed call, 3 is a video speed call, and
 * anything else is a generic call. The tracking code follows the same split, so type 0 tracks as
 * 2, 2 as 3, 3 as 4, and 1 or 7 as 5.
 */
fun startCall(targetId: Int, type: Int): LiveData<ApiResponse<BaseFailMsgBean>> {
    Logger.d(toLogMessage("apiCallingCall targetId: $targetId, type=$type"))
    val request: ParamEntity
    val trackType: Int
    when (type) {
        2 -> {
            trackType = 3
            request = ApiVoiceSpeedCalling().also {
                it.setTarget_uid(targetId)
                it.setCall_type(type)
            }
        }
        3 -> {
            trackType = 4
            // Unlike the other two branches, the video speed request carries only the target uid
            // and no call type.
            request = ApiVideoSpeedCalling().also { it.setTarget_uid(targetId) }
        }
        else -> {
            // Every type outside 0, 2 and 3 lands here, so type 7 is sent as call_type 7 and
            // tracked as 5.
            trackType = if (type == 0) {
                2
            } else {
                5
            }
            request = ApiCallingCall().also {
                it.setTarget_uid(targetId)
                it.setCall_type(type)
            }
        }
    }

    // The reply is decoded into BaseFailMsgBean, and the flag below reads its success field.
    val response = ApiResponse(BaseFailMsgBean::class.java)
    val result = ResponseLiveData<ApiResponse<BaseFailMsgBean>>()
    RequestHelper.request(request, response, null, 0.toByte())
        .doOnNext { rsp ->
            MatchManager.setCallActive(rsp.getData()?.success == 0)
            result.update(rsp)
            // Tracking runs only once a reply arrives, and it records the server's error code for
            // this target.
            LinkTracker.track(LinkRequestTrack(targetUid = targetId, errCode = rsp.getErrorCode(), type = trackType))
        }
        .subscribe(DefaultSubscriber("apiCallingCall targetId: $targetId fail"))
    return result
}

/**
 * The responder uid is always the current user, taken from UserManager when the method is called.
 */
fun respondCall(respCode: Int, type: Int): LiveData<ApiResponse<BaseFailMsgBean>> {
    Logger.d(toLogMessage("apiCallingRespCall respCode: $respCode, type=$type"))
    // only type 7 is sent as call_type 1
    val callType = when (type) {
        7 -> 1
        else -> 0
    }
    val request = ApiCallingRespCall().also {
        it.setResp_uid(UserManager.ins().getUid())
        it.setResp_code(respCode)
        it.setCall_type(callType)
    }

    val response = ApiResponse<BaseFailMsgBean>(BaseFailMsgBean::class.java)
    val result = ResponseLiveData<ApiResponse<BaseFailMsgBean>>()
    RequestHelper.request(request, response, null, 0.toByte())
        .doOnNext { rsp ->
            result.update(rsp)
            // The flag is set only when the user accepted (respCode 0) and the server reported
            // success == 0, so a reply to a nonzero respCode clears it.
            MatchManager.setCallActive(respCode == 0 && rsp.getData()?.success == 0)
        }
        .subscribe(DefaultSubscriber("apiCallingRespCall respCode: $respCode fail"))

    // This mapping differs from startCall's: type 4 becomes 6, and every unlisted type, including
    // 7, becomes 1.
    val trackType = when (type) {
        0 -> 2
        1 -> 5
        2 -> 3
        3 -> 4
        4 -> 6
        else -> 1
    }
    // This tracking runs right away rather than after the reply, and its errCode is the local
    // respCode, not a server code.
    LinkTracker.track(LinkResponseTrack(errCode = respCode, type = trackType))

    return result
}

/**
 * Goes through RequestHelper.requestStop and decodes the reply as Any. Stopping does not touch
 * MatchManager's active flag.
 */
fun stopCall(type: Int): LiveData<ApiResponse<Any>> {
    Logger.d(toLogMessage("apiCallingStopCall:type=$type"))
    // only type 7 is sent as call_type 1
    val callType = when (type) {
        7 -> 1
        else -> 0
    }
    val request = ApiCallingStopCall().also {
        it.setUid(UserManager.ins().getUid())
        it.setCall_type(callType)
    }
    val response = ApiResponse<Any>(Any::class.java)
    val result = ResponseLiveData<ApiResponse<Any>>()
    RequestHelper.requestStop(request, response, null, 0.toByte())
        .doOnNext { rsp -> result.update(rsp) }
        .subscribe(DefaultSubscriber("apiCallingStopCall fail"))
    return result
}

fun checkWaitStatus(targetUid: Int): LiveData<ApiResponse<CallingCheckWaitStatusBean>> {
    Logger.d(toLogMessage("apiCallingCheckWaitStatus targetUid: $targetUid"))
    // No fields are set on this request; targetUid appears only in the log and failure messages.
    val request = ApiCallingCheckWaitStatus()
    val response = ApiResponse<CallingCheckWaitStatusBean>(CallingCheckWaitStatusBean::class.java)
    val result = ResponseLiveData<ApiResponse<CallingCheckWaitStatusBean>>()
    RequestHelper.request(request, response, null, 0.toByte())
        .doOnNext { rsp -> result.update(rsp) }
        .subscribe(DefaultSubscriber("apiCallingCheckWaitStatus targetUid: $targetUid fail"))
    return result
}
}
