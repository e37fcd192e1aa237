package com.galleza.soulmatch.link.model

import android.os.Handler
import android.os.Looper
import com.galleza.soulmatch.link.service.Link
import lib.base.common.task.ConnTask
import org.json.JSONArray
import org.json.JSONObject

/**
 * Hands the messages of a one-to-one call, as the long connection receives them, to the call
 * screens that listen; always on the main thread.
 */
object LinkMessageDispatcher {
    private val main = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<(LinkMessage) -> Unit>()

    fun register(listener: (LinkMessage) -> Unit) {
        listeners += listener
    }

    fun unregister(listener: (LinkMessage) -> Unit) {
        listeners -= listener
    }

    fun dispatch(message: LinkMessage) {
        main.post { listeners.toList().forEach { it(message) } }
    }

    /**
     * The long connection's observer of call messages (`{"tp":"link","sub":..}`): each one, read
     * as its [LinkMessage], goes to [dispatch] until the task is released.
     */
    fun observeConnection(): ConnTask = object : ConnTask("link") {
        override fun handle(message: JSONObject) {
            read(message)?.let { dispatch(it) }
        }
    }

    private fun read(json: JSONObject): LinkMessage? {
        val content = json.optString("content")
        return when (json.optString("sub")) {
            "refuse" -> VideoCallRefuseMessage(content)
            "cancel" -> VideoCallCancelMessage(content)
            "timeout" -> VideoCallTimeoutMessage(content)
            "end" -> VideoEndMessage(content, json.optString("from"), json.optBoolean("match_timeout"))
            "fee" -> LinkFeeDeductionMessage(content)
            "alert" -> LinkAlertMessage(content)
            "link" -> VideoCallLinkMessage(json.optString("live"), json.optInt("slot"), links(json.optJSONArray("users")))
            "connect" -> VideoCallConnectMessage(json.optInt("timer"))
            "change" -> VideoLinkChangeMessage(links(json.optJSONArray("users")))
            else -> null
        }
    }

    private fun links(users: JSONArray?): List<Link> = (0 until (users?.length() ?: 0)).mapNotNull { users?.optJSONObject(it) }
        .map { Link(it.optInt("uid"), it.optString("draw"), it.optString("mix"), it.optInt("slot")) }
}
