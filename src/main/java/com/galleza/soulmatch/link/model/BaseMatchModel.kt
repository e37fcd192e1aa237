package com.galleza.soulmatch.link.model

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.main.core.link.port.LiveSlotProvider
import com.cynorex.network.ApiResult
import com.cynorex.network.RetrofitManager
import com.galleza.common.util.Logger2
import com.galleza.soulmatch.link.MatchManager
import com.galleza.soulmatch.link.VideoLinkOne2OneActivity
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import lib.base.common.task.ConnTask
import org.json.JSONObject

/**
 * A speed match: its state, the jobs of its start and premise check, the heartbeat sent while matching and the
 * long-connection observer that hands each pairing of type [messageType] (read as [messageClass]) to
 * [handleMatchMessage] on the main thread.
 */
abstract class BaseMatchModel<T>(private val messageType: String, private val messageClass: Class<T>) {
    private val state = MutableLiveData(MatchState.IDLE)
    private val handler = Handler(Looper.getMainLooper())
    private var matchJob: Job? = null
    private var checkJob: Job? = null
    private var observer: ConnTask? = null
    private val port = PortSender(object : LiveSlotProvider {
        override fun getLive() = messageType
        override fun getSlot() = 0
    })
    private val heartBeat = object : Runnable {
        override fun run() {
            if (state.value != MatchState.MATCH_ING) return
            sendHeartBeat()
            handler.postDelayed(this, HEART_BEAT_MS)
        }
    }

    init {
        state.observeForever { if (it == MatchState.MATCH_ING) startObserving() }
    }

    fun matchState(): MutableLiveData<MatchState> = state
    fun tag(): String = javaClass.simpleName
    fun matchJob(): Job? = matchJob
    fun startMatchJob(job: Job) {
        matchJob = job
    }
    fun checkJob(): Job? = checkJob
    fun setCheckJob(job: Job) {
        checkJob = job
    }
    fun mainHandler(): Handler = handler
    fun heartBeatPort(): PortSender = port

    private fun startObserving() {
        if (observer == null) {
            observer = object : ConnTask(messageType) {
                override fun handle(message: JSONObject) {
                    val match = Gson().fromJson(message.toString(), messageClass)
                    handler.post { handleMatchMessage(match) }
                }
            }
        }
        handler.removeCallbacks(heartBeat)
        handler.post(heartBeat)
    }

    /** Leaves the match: no more heartbeats or pairings. */
    open fun stopMatch() {
        handler.removeCallbacks(heartBeat)
        observer?.release()
        observer = null
    }

    /** The call a pairing led to is released; [byMatch] says the match itself gave it up. */
    fun releaseLink(byMatch: Boolean) {
        Logger2.d("${tag()} releaseLink byMatch=$byMatch")
        resetLinkState()
        MatchManager.setCallActive(false)
    }

    /** Clears the match mark an earlier matched call left behind. */
    fun resetLinkState() {
        VideoLinkOne2OneActivity.setInMatch(false)
    }

    /** Ends the match ([restart]: and starts a new one). */
    fun cancelMatch(restart: Boolean) {
        stopMatch()
        if (restart) startMatch(true) {}
    }

    /**
     * Calls [block] on [clazz]'s service up to [retries] times, again (a second later) while [retry] holds for the
     * answer; answers the last answer, or a failed one (code -1) when no answer came.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun <S, R> exec(
        clazz: Class<S>, block: suspend S.() -> ApiResult<*>, scope: CoroutineScope, retries: Int,
        retry: (ApiResult<*>?) -> Boolean
    ): ApiResult<R> {
        var result: ApiResult<*>? = null
        for (i in 0 until retries) {
            result = RetrofitManager.syncRequest(clazz, { block() }, { it }, { it })
            if (!retry(result) || i == retries - 1) break
            delay(1000)
        }
        return (result ?: ApiResult<Any>().apply { fail(-1) }) as ApiResult<R>
    }

    abstract fun handleMatchMessage(message: T)
    abstract suspend fun checkMatchPremise(): ApiResult<MatchPremiseBean>
    abstract fun releaseMatch()
    abstract fun sendHeartBeat()
    abstract fun startMatch(force: Boolean, afterStartMatch: () -> Unit)

    companion object {
        const val HEART_BEAT_MS = 10_000L
    }
}
