/*
 * Polls a recently-online API every 60 seconds on a timer handler and stores each response's
 * non-empty user lists as chunks in a separate ObjectBox store. New chunks raise pendingCount and
 * signal refreshLiveData. startPolling checks for login, gender 1 and a config switch, then seeds
 * lastTime from the newest stored chunk and posts the poll runnable. Each run of the poll makes a
 * request and reschedules itself. stopPolling and reset drop the pending handler work, and
 * getLocalOnlineUsers pages through the stored chunks.
 */
package com.galleza.soulmatch.repository.online

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galleza.soulmatch.AppConfigManager
import com.galleza.soulmatch.online.ApiRecentlyLoginUsersResponse
import com.galleza.soulmatch.online.OnlineUserModel
import com.galleza.soulmatch.repository.entity.OnlineNoticeChunkEntity
import com.galleza.soulmatch.repository.entity.OnlineNoticeChunkEntity_
import com.galleza.soulmatch.repository.entity.OnlineNoticeUserEntity
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.cynorex.network.RetrofitManager
import com.quavatro.ingkee.base.utils.ProguardKeep
import com.quavatro.ingkee.mechanism.config.InkeConfig
import shared.app.core.api.RecentlyOnlineApi
import shared.app.core.data.store.BoxStoreFactory
import com.galleza.common.util.DateFormatter
import com.galleza.common.util.GlobalContext as AppContext
import com.galleza.common.util.Logger2
import com.galleza.common.util.ConnectionBase
import com.galleza.common.util.UserManager
import shared.thread.handler.TimerHandler
import io.objectbox.Box
import io.objectbox.BoxStore
import io.objectbox.android.Admin
import java.util.Date

object UserOnlineNoticeHelper : ConnectionBase() {

    data class OnlineChunkUserModel(
            val timeMills: Long,
            val time: String,
            val list: List<OnlineUserModel>) : ProguardKeep

    private val handlerLazy = lazy { TimerHandler.create("recently_login_num") }
    private val handler by handlerLazy
    /**
     * Kept as a single instance so that removeCallbacks can find and cancel the scheduled run.
     */
    private val pollRunnableLazy = lazy { Runnable { requestRecentlyOnlineUsers() } }
    private val pollRunnable by pollRunnableLazy
    /**
     * Counts chunks rather than users: one response with lists of 3 and 5 users adds 2.
     */
    var pendingCount = 0
        private set
    val refreshLiveData = MutableLiveData<Void?>()

    /** The message tab's names for [refreshLiveData] and [pendingCount]. */
    val unreadNotice: LiveData<Void?> get() = refreshLiveData
    val onlineUnRead: Int get() = pendingCount
    /**
     * The store is named online_users and is kept apart from other stores; in the test environment
     * the ObjectBox Admin browser is also started on it.
     */
    private val objectBox: BoxStore = BoxStoreFactory.builder().apply {
        androidContext(AppContext.get())
        name("online_users")
    }.build().also {
        if (InkeConfig.useTestEnv()) {
            Admin(it).start(AppContext.get())
        }
    }
    val chunkBox: Box<OnlineNoticeChunkEntity>
        get() = objectBox.boxFor(OnlineNoticeChunkEntity::class.java)
    /**
     * Stops a second startPolling from posting another poll loop while one is running.
     */
    private var polling = false
    /**
     * Holds the response time of the last accepted response; startPolling reloads it from the
     * store.
     */
    private var lastTime: Long = 0
    private val dateFormatter = DateFormatter


    /** A login in a running app starts polling too (the start after attach finds no user). */
    override fun onLogin() {
        handler.post { startPolling() }
    }

    override fun onAppAttached(application: Application) {
        super.onAppAttached(application)
        // The first start is delayed by 5 seconds after the app is attached.
        handler.postDelayed({
            Logger2.d("test/online notice helper start -- onAppReady")
            startPolling()
        }, 5 * 1000L)
    }

    /**
     * Clears the count, stops polling and deletes all chunks and users from the store.
     */
    override fun reset() {
        super.reset()
        pendingCount = 0
        stopPolling()
        chunkBox.removeAll()
        objectBox.boxFor(OnlineNoticeUserEntity::class.java).removeAll()
    }

    fun getLocalOnlineUsers(offset: Long, limit: Long): List<OnlineChunkUserModel> {
        val chunkList = mutableListOf<OnlineChunkUserModel>()
        chunkBox.query().run {
            // Newest chunks first. The eager call loads each chunk's users together with the query.
            orderDesc(OnlineNoticeChunkEntity_.curTime)
            eager(OnlineNoticeChunkEntity_.userList)
            // offset and limit page through the chunks after the descending sort, so offset 0 is
            // the newest.
            build().find(offset, limit).forEach { chunk ->
                val userList = mutableListOf<OnlineUserModel>()
                chunk.userList.forEach {
                    userList.add(OnlineUserModel(it.userId, it.nick))
                }
                var chunkTime = chunk.curTime
                // times of up to 10 digits are in seconds
                if (chunkTime.toString().length <= 10) {
                    chunkTime *= 1000
                }
                chunkList.add(OnlineChunkUserModel(chunkTime, dateFormatter.format(Date(chunkTime)), userList))
            }
        }
        Logger2.d("test/recently getLocalOnlineUsers:offset=$offset, size=${chunkList.size}")
        return chunkList
    }

    fun requestRecentlyOnlineUsers() {
        Logger2.d("test/online notice helper getRecentlyOnlineUsers start")
        RetrofitManager.request(RecentlyOnlineApi::class.java,
                { fetch() },
                { res -> saveRecentlyOnlineUsers(res.data) })
        // The reschedule happens even if the request fails, so the loop keeps running until
        // stopPolling removes the callbacks.
        handler.postDelayed(pollRunnable, 60 * 1000L)
    }

    fun saveRecentlyOnlineUsers(response: ApiRecentlyLoginUsersResponse?) {
        response ?: return
        // Gender 1 zeroes the count, signals observers and ends polling instead of storing the
        // response.
        if (UserModelRepositoryGlue.me().entity()?.gender == 1) {
            pendingCount = 0
            refreshLiveData.value = null
            stopPolling()
            return
        }
        Logger2.d("test/online notice helper offset=${response.time - lastTime}")
        // With lastTime 1000, a time of 1050 is dropped and 1060 is accepted; after an empty store
        // (lastTime 0), any time of at least 60 passes.
        if (response.time - lastTime < 60) {
            return
        }
        lastTime = response.time

        var countChild = 0
        val chunkList = mutableListOf<OnlineNoticeChunkEntity>()
        // Each inner list becomes one chunk stamped with response.time; empty lists produce no
        // chunk.
        response.items.forEach { list ->
            if (list.isEmpty()) {
                return@forEach
            }
            val chunk = OnlineNoticeChunkEntity()
            chunk.curTime = response.time
            list.forEach {
                chunk.userList.add(OnlineNoticeUserEntity().apply {
                    userId = it.id
                    nick = it.nick
                    portrait = it.portrait
                })
                // countChild is only used in the log line below.
                countChild++
            }
            chunkList.add(chunk)
        }

        val count = chunkList.size
        Logger2.d("test/online notice helper new=$count, childNum=$countChild, time=$lastTime")
        // lastTime has already moved forward at this point, so a response with only empty lists
        // still blocks responses less than 60 after it.
        if (count == 0) {
            return
        }
        pendingCount += count
        refreshLiveData.value = null

        chunkBox.put(chunkList)
    }

    fun resetPendingCount() {
        pendingCount = 0
        refreshLiveData.value = null
    }

    fun startPolling() {
        if (polling) {
            return
        }
        if (UserManager.ins().isLogin.not()
                || UserModelRepositoryGlue.me().entity()?.gender == 1) {
            Logger2.d("test/online notice is not login or a boy")
            return
        }
        // 加白不显示上面的数字
        if(AppConfigManager.isSwitchOn()){
            Logger2.p("test/online is 加白 pkg")
            return
        }
        polling = true
        Logger2.d("test/online notice helper start")
        // Removing the runnable before posting it leaves exactly one queued run.
        handler.removeCallbacks(pollRunnable)
        handler.post(pollRunnable)

        val chunk = chunkBox.query().run {
            orderDesc(OnlineNoticeChunkEntity_.curTime)
            build().findFirst()
        }
        // The newest stored curTime, or 0 when the store is empty.
        lastTime = chunk?.curTime ?: 0
    }

    fun stopPolling() {
        Logger2.d("test/online notice helper stop")
        handler.removeCallbacks(pollRunnable)
        // Passing null removes every pending task on this handler, including a startPolling posted
        // by onLogin or by the delayed attach.
        handler.removeCallbacksAndMessages(null)
        polling = false
    }

}
