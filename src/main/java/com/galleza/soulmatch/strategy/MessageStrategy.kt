package com.galleza.soulmatch.strategy

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cynorex.network.RetrofitManager
import com.galleza.common.util.ToastUtils
import com.galleza.soulmatch.ImCenter
import com.galleza.soulmatch.StrategyStatus
import com.galleza.soulmatch.bean.IMImageContent
import com.galleza.soulmatch.bean.IMMessageContent
import com.galleza.soulmatch.bean.IMTextContent
import com.galleza.soulmatch.bean.IMVoiceContent
import com.galleza.soulmatch.bean.MessageBean
import com.galleza.soulmatch.bean.MessageType
import com.galleza.soulmatch.http.ApiV2MessageSendBean
import com.galleza.soulmatch.http.ApiV2MessageSendParam
import com.galleza.soulmatch.http.MessageFetchType
import com.galleza.soulmatch.networkretrofit.UploadType
import common.data.local.db.repository.MessageRepository
import common.im.core.api.MessageApi
import kotlinx.coroutines.Job
import rx.subjects.BehaviorSubject

/** How fetched messages joined the list: the first load, newer ones, or older ones loaded on request. */
enum class MessageMergeType {
    INIT,
    UPDATE,
    MORE
}

/**
 * The conversation with [userId]: its messages by id, fetched by version (newer ones when the connection tells of
 * them, older ones on request) and sent through the server; every change is published to [updateSubject] and
 * [messageList], sorted by sort key.
 */
class MessageStrategy(val userId: Int, private val repo: MessageRepository) {
    private val messages = LinkedHashMap<Int, MessageBean>()
    private val subject = BehaviorSubject.create<List<MessageBean>>()
    private val list = MutableLiveData<List<MessageBean>>()
    private val subscription = subject.subscribe { list.postValue(it) }
    private var mergeListener: ((MessageMergeType, List<MessageBean>) -> Unit)? = null
    private var firstMessageListener: ((List<MessageBean>) -> Unit)? = null
    private var sendMessageBack: ((ApiV2MessageSendBean) -> Unit)? = null
    /** Whether the messages were fetched: when not, [messageList] fetches the newest. */
    var loaded = false
    private var pending: Job? = null
    val status = MutableLiveData<StrategyStatus>()

    fun cache(): MutableMap<Int, MessageBean> = messages

    fun updateSubject(): BehaviorSubject<List<MessageBean>> = subject

    fun messageList(): LiveData<List<MessageBean>> {
        if (!loaded) initMessages()
        return list
    }

    fun setOnMergeListener(listener: (MessageMergeType, List<MessageBean>) -> Unit) {
        mergeListener = listener
    }

    fun setOnFirstMessageListener(listener: (List<MessageBean>) -> Unit) {
        firstMessageListener = listener
    }

    fun setSendMessageBack(back: (ApiV2MessageSendBean) -> Unit) {
        sendMessageBack = back
    }

    /** The first load: the newest messages. */
    fun initMessages() {
        loaded = true
        fetch(0L, MessageFetchType.FORWORD)
    }

    /** Messages newer than the newest one held. */
    fun pullNewMessages() = fetch(messages.values.maxOfOrNull { it.versionId } ?: 0L, MessageFetchType.FORWORD)

    /** Messages older than the oldest one held. */
    fun loadMoreMessages() {
        // One fetch at a time: while one runs, the first row's next bind asks again.
        if (pending?.isActive == true) return
        val oldest = messages.values.minOfOrNull { it.versionId } ?: return
        fetch(oldest, MessageFetchType.BACKWORD)
    }

    private fun fetch(version: Long, type: MessageFetchType) {
        // One fetch at a time: a newer-message notice during a fetch is served by the next one.
        if (pending?.isActive == true && type == MessageFetchType.FORWORD) {
            pending?.invokeOnCompletion { pullNewMessages() }
            return
        }
        pending = MessageRequestFactory(userId, repo, version, type, { status.value = it }) { fetched ->
            merge(if (type == MessageFetchType.BACKWORD) MessageMergeType.MORE else MessageMergeType.UPDATE, fetched)
        }()
    }

    private fun merge(type: MessageMergeType, fetched: List<MessageBean>) {
        val first = messages.isEmpty()
        val fresh = fetched.filter { it.msgId !in messages }
        fetched.forEach { messages[it.msgId] = it }
        publish()
        if (first) firstMessageListener?.invoke(fetched)
        mergeListener?.invoke(if (first) MessageMergeType.INIT else type, fresh)
    }

    private fun publish() {
        subject.onNext(messages.values.filterNot { it.isDel }.sortedWith(MessageSortKeyComparator()))
    }

    fun sendText(text: String) = sendTextMessage(text) {}

    fun sendTextMessage(text: String, sent: () -> Unit) {
        sendMessage(MessageType.TEXT, { sent() }) { IMMessageContent(textContent = IMTextContent(text)) }
    }

    /** Uploads the picture at [path] and sends it; call it off the main thread. */
    fun sendPicture(path: String) {
        val upload = UploadType.IMAGE.uploadSync(path)
        if (upload == null || !upload.isSuccess) {
            ToastUtils.show(upload?.message.takeUnless { it.isNullOrBlank() } ?: "图片发送失败")
            return
        }
        sendMessage(MessageType.IMAGE, {}) { IMMessageContent(imageContent = IMImageContent(upload.url)) }
    }

    fun sendPictures(paths: List<String>) = paths.forEach { sendPicture(it) }

    /**
     * Uploads the voice at [path] ([seconds] long), reporting progress to [progress] (sent bytes, total, percent,
     * time), then sends it; [sent] gets the answer.
     */
    fun sendVoice(
        path: String,
        seconds: Int,
        sent: (ApiV2MessageSendBean) -> Unit = {},
        progress: (Long, Long, Float, Long) -> Unit = { _, _, _, _ -> }
    ) {
        val size = java.io.File(path).length()
        UploadType.VOICE.uploadAsync(path) { upload ->
            progress(size, size, 100f, System.currentTimeMillis())
            if (!upload.isSuccess) {
                ToastUtils.show(upload.message.takeUnless { it.isNullOrBlank() } ?: "语音发送失败")
                sent(ApiV2MessageSendBean(-1, upload.message))
                return@uploadAsync
            }
            sendMessage(MessageType.VOICE, sent) { IMMessageContent(voiceContent = IMVoiceContent(upload.url, seconds)) }
        }
    }

    /** Sends a message of [type] whose content [content] makes; the sent message joins the list. */
    fun sendMessage(type: MessageType, sent: (ApiV2MessageSendBean) -> Unit, content: (MessageType) -> IMMessageContent) {
        RetrofitManager.instance.request<MessageApi, ApiV2MessageSendBean>({
            sendMessage(ApiV2MessageSendParam(userId, type.value, content(type)))
        }, { result ->
            result.msg?.let {
                messages[it.msgId] = it
                publish()
            }
            sent(result)
            sendMessageBack?.invoke(result)
        }, { result ->
            ToastUtils.show(result.errorMsg.takeUnless { it.isNullOrBlank() } ?: "发送失败")
        }, exception = {
            ToastUtils.show("发送失败")
        }, isSuccess = { it.errorCode == 0 })
    }

    /** Its chat has closed: the listeners go, and [userId] is no longer the current user (their messages refresh the list). */
    fun release() {
        mergeListener = null
        firstMessageListener = null
        sendMessageBack = null
        if (ImCenter.currentUser == userId) ImCenter.setCurrentUser(null)
    }

    /** Lets go of the subscription when the conversation is dropped. */
    fun close() {
        release()
        subscription.unsubscribe()
    }
}
