/*
 * Runs one group chat room. reqInfo loads history, mute status and the mention count over HTTP,
 * then registers the port receiver, joins the room and starts a one-second ticker. Port messages
 * for this live id go through handleMap to onSMMessage on the main thread, which updates the
 * LiveData fields or the message strategy. Each tick sends keep-alives every third second,
 * publishes the strategy's list when it has changed, and counts down forbidTime. onCleared stops
 * the ticker, unregisters the receiver and leaves the room.
 */
package com.galleza.soulmatch.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galleza.soulmatch.formatLog
import com.galleza.soulmatch.base.BaseViewModel
import com.galleza.soulmatch.bean.GroupChatBean
import com.galleza.soulmatch.http.ApiChatGroupFetchParam
import com.galleza.soulmatch.http.ApiChatGroupKeepAliveHttpParam
import com.galleza.soulmatch.link.model.PortReceiver
import com.galleza.soulmatch.link.model.PortSender
import com.galleza.soulmatch.strategy.GroupMessageStrategy
import com.galleza.soulmatch.util.getGson
import com.galleza.soulmatch.util.reqViewModelDefaults
import com.quavatro.ingkee.mechanism.config.InkeConfig
import app.main.core.api.GroupChatApi
import app.base.common.message.MessageCmd
import app.link.call.enterRoom
import app.link.call.leaveRoom
import app.link.call.sendHeartBeat
import com.galleza.common.util.Logger2
import com.galleza.common.util.UserManager
import app.main.core.link.port.LiveSlotProvider
import app.main.core.link.port.MessageListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch
import org.json.JSONObject

class GroupChatViewModel : BaseViewModel(), LiveSlotProvider, MessageListener {

  /**
   * liveId and interval are read when reqInfo builds the strategy and its requests, so set them
   * before calling it.
   */
  var liveId = -1
  var interval = 0
  var slotId = -1
  var messageStrategy: GroupMessageStrategy? = null
  val forbid = MutableLiveData<Boolean>(false)
  val enterRoom = MutableLiveData<Pair<Int, String>>()
  val giftMessage = MutableLiveData<GroupChatBean?>(null)


  private val portReceiver = PortReceiver(this)
  private val portSender = PortSender(this)
  val messages = MutableLiveData<List<GroupChatBean>>(emptyList())
  /**
   * A value of -1 means no countdown is running; the ticker lowers any value above -1 by one each
   * second.
   */
  val forbidTime = MutableLiveData<Int>(-1)
  val atNum = MutableLiveData<Int>(-1)
  var timerChannel: ReceiveChannel<Unit>? = null

  override fun getLive(): String = liveId.toString()

  override fun getSlot(): Int = slotId

  /**
   * The ticker is cancelled first so no keep-alive is sent for a room that is being left.
   */
  override fun onCleared() {
    super.onCleared()
    timerChannel?.cancel()
    portReceiver.unregister()
    leaveGroup(portSender)
  }

  override fun onMessageArrival(live: String, event: String, type: String, message: JSONObject) {
    // Events for any other live id are dropped.
    if (live != getLive()) {
      Logger2.log(formatLog("GroupChatViewModel liveId not match"))
      return
    }
    // Only events that have a key in handleMap are handled. The handler runs on Main because it
    // sets LiveData.value directly.
    val dispatch = handleMap[event] ?: return
    viewModelScope.launch(Dispatchers.Main) {
      dispatch.invoke(type, message)
    }
  }

  private fun onSMMessage(type: String, message: JSONObject) {
    when (type) {
      "chatgroup.newmsg" -> {
        val inner = message.optString("msg", "")
        var chat: GroupChatBean? = null
        try {
          // If parsing fails, chat stays null and the message is dropped; the error is logged only
          // in debug builds.
          chat = getGson().fromJson(inner, GroupChatBean::class.java)
        } catch (e: Exception) {
          if (InkeConfig.isDebugPkg) {
            Logger2.log(e.toString())
          }
        }
        chat?.let { onNewMsg(it) }
      }
      "chatgroup.forbid" -> {
        val time = message.optInt("countdown_timestamp")
        // A countdown below 1 is ignored, so the mute state stays as it was.
        if (time < 1) {
          return
        }
        onForbidMsg(time)
      }
      "chatgroup.cancelforbid" -> onCancelForbidMsg()
      "chatgroup.newref" -> {
        val count = message.optInt("count")
        onAtMsg(count)
      }
      "chatgroup.delmsg" -> {
        val msgId = message.optLong("msgid")
        onIllegalMsg(msgId)
      }
      "chatgroup.floating" -> {
        val content = message.optJSONObject("content")
        val uid = content.optInt("uid")
        val text = content.optString("text")
        onEnterMsg(uid, text)
      }
      else -> {

      }
    }
  }

  private fun onForbidMsg(count: Int) {
    forbid.value = true
    forbidTime.value = count
  }

  private fun onCancelForbidMsg() {
    forbid.value = false
    forbidTime.value = -1
  }

  private fun onAtMsg(num: Int) {
    atNum.value = num
  }

  private fun onIllegalMsg(msgId: Long) {
    messageStrategy?.removeMessage(msgId)
  }

  private fun onEnterMsg(uid: Int, text: String) {
    enterRoom.value = Pair(uid, text)
  }

  private fun onNewMsg(message: GroupChatBean) {
    // Gift and lucky-gift messages are also published to giftMessage, and they are still added to
    // the list.
    if (message.isGift() || message.isLuckGift()) {
      giftMessage.value = message
    }
    messageStrategy?.addMessage(message)
  }

  var heartBeatCount = 0

  private fun keepLive(sender: PortSender) {
    // The keep-alive is only sent on every third tick
    if (heartBeatCount < 2) {
      heartBeatCount++
      return
    }
    // The counter goes 0, 1 and returns, then sends on the next call, so keep-alives go out on
    // ticks 3, 6, 9 and so on, which is every third second.
    heartBeatCount = 0

    // Each keep-alive is sent three ways: a port message, a heartbeat and an HTTP keepAlive call
    // whose errors are ignored.
    val kv = sender.buildMessage("c.cg.lka", 0L)
    kv.put("liveid", getLive())
    kv.put("userid", UserManager.ins().uid)
    kv.put("slot", slotId)
    sender.send(json = kv)
    sendHeartBeat(sender, getLive(), slotId, 0L)

    reqViewModelDefaults(
      GroupChatApi::class.java,
      { it.keepAlive(ApiChatGroupKeepAliveHttpParam(liveId)) },
      error = { })
  }


  private fun startRefreshTask() {
    viewModelScope.launch(Dispatchers.Main) {
      timerChannel?.cancel()
      // The ticker has no initial delay, so the first tick comes at once and later ticks follow
      // every 1000 ms.
      timerChannel = ticker(1000, 0)
      while (true) {
        timerChannel?.receive()
        keepLive(portSender)
        messageStrategy?.let { strategy ->
          if (strategy.hasUpdate) {
            // The flag is cleared before posting, so only later changes trigger the next publish.
            strategy.hasUpdate = false
            messages.postValue(strategy.messageList)
          }
        }
        // For example, with forbidTime 3 the ticks give 2, 1, 0 and then -1. On the fifth tick the
        // value is -1 and forbid is true, so forbid is set to false.
        val time = forbidTime.value ?: -1
        if (time > -1) {
          forbidTime.value = time - 1
        } else if (forbid.value == true) {
          forbid.value = false
        }
      }
    }
  }


  private fun enterGroup(sender: PortSender) {
    // The sender is attached before the join is sent; leaveGroup detaches it before sending the
    // leave.
    sender.attach()
    val kv = sender.buildMessage("c.cg.jr", 0L)
    kv.put("liveid", getLive())
    kv.put("userid", UserManager.ins().uid)
    sender.sendCmd(MessageCmd.进入房间, kv)
    enterRoom(sender, getLive(), 0L)
  }

  private fun leaveGroup(sender: PortSender) {
    sender.detach()
    val kv = sender.buildMessage("c.cg.lr", 0L)
    kv.put("liveid", getLive())
    kv.put("userid", UserManager.ins().uid)
    sender.sendCmd(MessageCmd.离开房间, kv)
    leaveRoom(sender, getLive(), 0L)
  }

  /**
   * Event names map to handlers; here only "s.m" is handled, by onSMMessage.
   */
  var handleMap = mapOf<String, (String, JSONObject) -> Unit>("s.m" to ::onSMMessage)

  fun reqInfo() {

    // If success did not create a strategy, completion creates one with no history before starting
    // the ticker.
    reqViewModelDefaults(
      GroupChatApi::class.java,
      { it.fetchMessages(ApiChatGroupFetchParam(liveId, 0L, 0)) },
      success = { result ->
        messageStrategy = GroupMessageStrategy(liveId, interval)
        messageStrategy?.let {
          // A null data or msgs field gives an empty history.
          it.addHistory(result.data?.msgs?.toList() ?: emptyList())
        }
      },
      completion = { result ->
        portReceiver.register()
        enterGroup(portSender)
        if (messageStrategy == null) messageStrategy = GroupMessageStrategy(liveId, interval)
        startRefreshTask()
      },
      error = { }
    )

    // This sets the mute state from the server, and the ticker then counts forbidTime down.
    reqViewModelDefaults(
      GroupChatApi::class.java,
      { it.getForbidStatus(liveId) },
      success = { result ->
        result.data?.let {
          val isForbid = it.isForbid
          result.data?.let {
            val countdownTimestamp = it.countdownTimestamp
            forbid.value = isForbid
            forbidTime.value = countdownTimestamp
          }
        }
      },
      error = { }
    )

    // A missing count sets atNum to 0.
    reqViewModelDefaults(
      GroupChatApi::class.java,
      { it.getNewRefCount(liveId) },
      success = {
        atNum.value = it.data?.count ?: 0
      },
      error = { }
    )
  }


}
