/*
 * Runs a family group chat screen's data: it joins the group over a socket port, loads history,
 * mute status, the @ count and pending applications over HTTP, and publishes each through
 * LiveData. Port events are checked against the live id, routed by event name through handleMap
 * and then by type in onSMMessage, which updates LiveData or the message strategy. Once the
 * history request completes, a one-second ticker loop sends heartbeats, moves strategy changes
 * into messages and counts down the mute time. liveId must be set before reqInfo, and onCleared
 * stops the ticker, the receiver and the group membership.
 */
package com.galleza.soulmatch.model

import app.link.call.enterRoom
import app.link.call.leaveRoom
import app.link.call.sendHeartBeat
import com.galleza.soulmatch.formatLog
import com.galleza.soulmatch.base.BaseViewModel
import com.galleza.soulmatch.bean.GroupChatBean
import com.galleza.soulmatch.http.ApiChatGroupFetchParam
import com.galleza.soulmatch.http.ApiChatGroupKeepAliveHttpParam
import com.galleza.soulmatch.link.model.PortReceiver
import com.galleza.soulmatch.link.model.PortSender
import com.galleza.soulmatch.strategy.FamilyGroupMessageStrategy
import com.galleza.soulmatch.util.getGson
import com.galleza.soulmatch.util.reqViewModelDefaults
import com.quavatro.ingkee.mechanism.config.InkeConfig
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.MutableLiveData
import app.main.core.link.port.LiveSlotProvider as PortContext
import app.main.core.link.port.MessageListener as PortCallback
import app.main.core.api.GroupChatApi
import app.module.chat.family.api.FamilyService
import app.base.common.message.MessageCmd
import com.galleza.common.util.Logger2
import com.galleza.common.util.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import org.json.JSONObject

class FamilyGroupChatViewModel : BaseViewModel(), PortContext, PortCallback {

    /**
     * Stays -1 until set; getLive turns it into the string used to filter incoming events and in
     * every outgoing payload.
     */
    var liveId: Int = -1
    var slotId: Int = -1
    /**
     * Only handed to each FamilyGroupMessageStrategy constructor.
     */
    var interval: Int = 0
    var messageStrategy: FamilyGroupMessageStrategy? = null
    var timerChannel: ReceiveChannel<Unit>? = null
    var familyName: String = ""
    var familyId: Int = -1

    /**
     * Cycles 0, 1, 2 so keepLive sends on one tick in three.
     */
    var heartBeatCount: Int = 0

    val forbid: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Remaining mute seconds, with -1 meaning no countdown; the tick loop lowers it by one per
     * second.
     */
    val forbidTime = MutableLiveData(-1)
    val atNum = MutableLiveData(-1)
    val apply = MutableLiveData(false)
    val enterRoom = MutableLiveData<Pair<Int, String>>()
    val giftMessage = MutableLiveData<GroupChatBean?>(null)

    /** Set once the history is in: the screen's loading indicator goes. */
    val onForceDismissLoading = MutableLiveData<Boolean?>(null)

    var first = false

    private val portReceiver: PortReceiver = PortReceiver(this)
    private val portSender: PortSender = PortSender(this)

    val messages: MutableLiveData<List<GroupChatBean>> = MutableLiveData(emptyList())

    /**
     * Pushes the list at once, without waiting for the tick loop's changed flag.
     */
    fun forceRefresh() {
        messageStrategy?.let { messages.setValue(it.getMessageList()) }
    }

    /**
     * Keyed by event name; events with no entry are dropped without a log.
     */
    var handleMap: Map<String, (type: String, message: JSONObject) -> Unit> = mapOf(
        "s.m" to ::onSMMessage,
    )

    override fun onCleared() {
        super.onCleared()
        // Cancelling the ticker makes the loop's pending receive fail, which ends the refresh
        // coroutine.
        timerChannel?.cancel()
        portReceiver.unregister()
        leaveGroup(portSender)
    }

    override fun getLive(): String {
        return liveId.toString()
    }

    override fun getSlot(): Int {
        return slotId
    }


    /**
     * Handlers run on Main so the strategy is only touched on the same thread as the tick loop
     * that reads it.
     */
    override fun onMessageArrival(live: String, event: String, type: String, message: JSONObject) {
        if (live != this.getLive()) {
            Logger2.log(formatLog("FamilyGroupChatViewModel liveId not match"))
            return
        }
        handleMap[event]?.run {
            viewModelScope.launch(Dispatchers.Main) { this@run.invoke(type, message) }
        }
    }

    private fun onSMMessage(type: String, message: JSONObject) {
        when (type) {
            // 消息
            "chatgroup.newmsg" -> {
                val strPayload = message.optString("msg", "")
                // A payload that fails to parse is dropped, and its error is logged only in debug
                // builds.
                val msg: GroupChatBean? = try {
                    getGson().fromJson(strPayload, GroupChatBean::class.java)
                } catch (e: Exception) {
                    if (InkeConfig.isDebugPkg) {
                        Logger2.log(e.toString())
                    }
                    null
                }
                msg?.let { onNewMsg(it) }
            }
            // 家族申请
            "chatgroup.newapply" -> onApply()
            // @信息
            "chatgroup.newref" -> onAtMsg(message.optInt("count"))
            // 禁言
            "chatgroup.forbid" -> {
                val countdownTimestamp = message.optInt("countdown_timestamp")
                // org.json's optInt gives 0 for a missing key, so a missing or zero countdown
                // never starts a mute.
                if (countdownTimestamp < 1) return
                onForbidMsg(countdownTimestamp)
            }

            // 解禁
            "chatgroup.cancelforbid" -> onCancelForbidMsg()
            // 删除违规消息
            "chatgroup.delmsg" -> onIllegalMsg(message.optLong("msgid"))

            "chatgroup.floating" -> {
                val jo = message.optJSONObject("content")
                onEnterMsg(jo.optInt("uid"), jo.optString("text"))
            }
        }
    }


    private fun onNewMsg(message: GroupChatBean) {
        // Gifts are posted for separate display and still go into the normal list below.
        if (message.isGift() || message.isLuckGift()) {
            giftMessage.postValue(message)
        }
        // Nothing is published here; the tick loop picks the change up through isChanged within a
        // second.
        messageStrategy?.addMessage(message)
    }

    private fun onApply() {
        apply.postValue(true)
    }

    private fun onEnterMsg(uid: Int, text: String) {
        enterRoom.postValue(uid to text)
    }

    private fun onAtMsg(index: Int) {
        atNum.postValue(index)
    }

    private fun onForbidMsg(lastTime: Int) {
        forbid.postValue(true)
        forbidTime.postValue(lastTime)
    }

    private fun onCancelForbidMsg() {
        forbid.postValue(false)
        forbidTime.postValue(-1)
    }

    private fun onIllegalMsg(msgId: Long) {
        // Like additions, the removal reaches messages on the next tick.
        messageStrategy?.removeMessage(msgId)
    }

    // Ticks once a second: sends heartbeats, flushes new messages and counts down the mute time
    private fun startRefreshTask() {
        viewModelScope.launch(Dispatchers.Main) {
            // Cancelling any earlier ticker stops a second loop from running if this is started
            // twice.
            timerChannel?.cancel()
            // An initial delay of 0 makes the first tick arrive at once, so the first pass runs
            // without waiting a second.
            timerChannel = ticker(1000, 0)
            timerChannel?.receive()
            while (true) {
                keepLive(portSender)
                messageStrategy?.let {
                    if (it.isChanged()) {
                        it.setChanged(false)
                        messages.setValue(it.getMessageList())
                    }
                }
                // With a value of 2, the ticks post 1, 0 and then -1, and the fourth tick sees -1
                // and clears forbid.
                val lastTime = forbidTime.value ?: -1
                if (lastTime > -1) {
                    forbidTime.postValue(lastTime - 1)
                } else {
                    if (forbid.value == true) {
                        forbid.postValue(false)
                    }
                }
                timerChannel?.receive()
            }
        }
    }

    /**
     * Issues four separate requests, and each one fills its own LiveData.
     */
    fun reqInfo() {
        reqViewModelDefaults(GroupChatApi::class.java, submitApi = {
            it.fetchMessages(ApiChatGroupFetchParam(liveId, 0, 0))
        }, onSuccess = {
            // The history comes before the completion: the strategy is made here so it is kept.
            messageStrategy = FamilyGroupMessageStrategy(liveId, interval)
            messageStrategy?.initMessages(it.data?.msgs?.toList() ?: emptyList())
        }, onGo = {
            portReceiver.register()
            enterGroup(portSender)
            if (messageStrategy == null) messageStrategy = FamilyGroupMessageStrategy(liveId, interval)
            onForceDismissLoading.postValue(true)
            startRefreshTask()
        }, onFail = {})
        // Mute state is applied only when both the body and its countdown are present.
        reqViewModelDefaults(GroupChatApi::class.java, submitApi = {
            it.getForbidStatus(liveId)
        }, onSuccess = {
            val forbidResp = it.data
            if (forbidResp != null) {
                val forbid = forbidResp.isForbid
                val depth = it.data?.countdownTimestamp
                if (depth != null) {
                    this.forbid.postValue(forbid)
                    forbidTime.postValue(depth)
                }
            }
        }, onFail = {})
        // A missing count shows as 0, not the initial -1.
        reqViewModelDefaults(GroupChatApi::class.java, submitApi = {
            it.getNewRefCount(liveId)
        }, onSuccess = {
            atNum.postValue(it.data?.count ?: 0)
        }, onFail = {})

        // Applications are pending when page 0 of the list is non-empty.
        reqViewModelDefaults(FamilyService::class.java, submitApi = {
            it.applyList(liveId, 0)
        }, onSuccess = {
            apply.postValue(!it.data?.list.isNullOrEmpty())
        }, onFail = {})

    }

    private fun enterGroup(portSender: PortSender) {
        // The sender is started before the join request and the enterRoom call go out through it.
        portSender.start()
        val content = portSender.createMessage("c.cg.jr", 0)
        content.put("liveid", getLive())
        content.put("userid", UserManager.ins().uid)
        portSender.request(MessageCmd.进入房间, content)
        enterRoom(portSender, getLive(), 0L)
    }

    private fun keepLive(portSender: PortSender) {
        // Only every third tick sends a heartbeat
        if (heartBeatCount < 2) {
            heartBeatCount++
            return
        }
        heartBeatCount = 0
        // Each heartbeat goes out three ways: a "c.cg.lka" port message, the sendHeartBeat call
        // and an HTTP keepAlive whose result is ignored.
        val content = portSender.createMessage("c.cg.lka", 0)
        content.put("liveid", getLive())
        content.put("userid", UserManager.ins().uid)
        content.put("slot", slotId)
        portSender.send(message = content)
        sendHeartBeat(portSender, getLive(), slotId, 0L)
        reqViewModelDefaults(GroupChatApi::class.java, submitApi = {
            it.keepAlive(ApiChatGroupKeepAliveHttpParam(liveId))
        }, onFail = {})

    }

    private fun leaveGroup(portSender: PortSender) {
        // Mirrors enterGroup with a "c.cg.lr" request and leaveRoom, but stops the sender first.
        portSender.stop()
        val content = portSender.createMessage("c.cg.lr", 0)
        content.put("liveid", getLive())
        content.put("userid", UserManager.ins().uid)
        portSender.request(MessageCmd.离开房间, content)
        leaveRoom(portSender, getLive(), 0L)
    }
}
