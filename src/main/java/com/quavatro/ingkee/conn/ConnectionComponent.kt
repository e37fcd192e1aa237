/*
 * Keeps one long-lived connection tied to the logged-in user. initialize sets up the config
 * manager and the launcher, then posts a reconnect to the main thread; onAppStartUp posts the same
 * reconnect, onLogin connects with the current uid and reset disconnects. connect drops any
 * connection held by a different uid, launches a new one and registers handler tasks the first
 * time. Those tasks save intimacy data or show reward and level dialogs. The companion's
 * connecting flag is shared by every instance: connectIfLoggedIn sets it, and disconnect clears
 * it.
 */
package com.quavatro.ingkee.conn

import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.galleza.soulmatch.base.AppStateComponent
import com.galleza.soulmatch.link.LinkAlertManager
import com.galleza.soulmatch.link.VideoLinkOne2OneActivity
import com.galleza.soulmatch.link.model.LinkMessageDispatcher
import com.galleza.soulmatch.observeResult
import com.galleza.soulmatch.repository.entity.UserIntimacyEntity
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.galleza.soulmatch.repository.utils.toModel
import com.galleza.soulmatch.view.SystemRewardDialog
import com.galleza.soulmatch.view.UserLevelUpdateDialog
import com.galleza.soulmatch.withTag
import com.app.core.push.base.handler.PushDispatcher
import com.quavatro.ingkee.conn.config.ConnConfigManager
import lib.app.core.env.AppInfo
import lib.app.core.conn.ConnSetupTask
import lib.app.core.conn.ConnTaskBase
import lib.app.core.conn.SystemRewardTask
import lib.app.core.conn.UserRichLevelTask
import lib.conn.client.ConnConfig
import lib.conn.client.launch.ConnLauncher
import lib.conn.facade.ConnFacade
import lib.base.common.task.ConnTask
import lib.base.common.task.log.ConnLog
import com.galleza.common.util.Logger2
import com.galleza.common.util.ConnectionBase
import com.galleza.common.util.UserManager
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.atomic.AtomicBoolean

class ConnectionComponent : ConnectionBase() {
    /**
     * Handler tasks for the live connection. connect treats an empty list as the sign that none
     * are registered yet, and releaseTasks empties it again.
     */
    private val connectionTasks = ArrayList<ConnTask>()
    override fun initialize(application: Application) {
        ConnConfigManager.init()
        Logger2.d("ConnAdapter.init")
        ConnLauncher.init(application, ConnLog.instance.logger, AppInfo.instance.connParams())
        // Posted to the main thread's worker instead of running inline, so the reconnect runs
        // after the launcher set up above is ready.
        AndroidSchedulers.mainThread().createWorker().schedule {
            reconnectCurrentUser()
        }
    }

    override fun onAppStartUp() {
        AndroidSchedulers.mainThread().createWorker().schedule {
            reconnectCurrentUser()
        }
    }

    /**
     * Goes through connectIfLoggedIn, so the logged-in check and the connecting flag both apply.
     */
    private fun reconnectCurrentUser() {
        connectIfLoggedIn()
    }

    override fun onLogin() {
        // Calls connect directly and does not claim the connecting flag, unlike the startup path.
        connect(UserManager.ins().uid)
    }

    override fun reset() {
        disconnect()
    }

    /**
     * Only called while connectionTasks is empty, and every task added here stays registered until
     * releaseTasks releases it.
     */
    private fun setupConnTasks() {
        connectionTasks.add(LinkMessageDispatcher.observeConnection())
        connectionTasks.add(PushDispatcher.observeConnection())
        // Each intimacy value pushed over the connection is saved for the current uid, together
        // with the target id and value it carried.
        connectionTasks.add(ConnTaskBase { targetId, intimacy, value ->
            toModel {
                UserModelRepositoryGlue.instance().repository().user().intimacy().save(UserIntimacyEntity().apply {
                    uid = UserManager.ins().uid
                    this.targetId = targetId
                    this.intimacy = intimacy
                    this.value = value
                })
            }
        })
        connectionTasks.add(SystemRewardTask { result ->
            Logger2.d(withTag("system reward show"))
            // With an activity in front, the dialog shows at once. Otherwise it waits for the home
            // activity reference and shows the dialog only if get still yields an activity.
            AppStateComponent.currentActivity()?.let {
                SystemRewardDialog(it as FragmentActivity, result).show()
            } ?: observeResult(AppStateComponent.homeActivityRef()) { homeActivity ->
                Logger2.d(withTag("system reward show after home started"))
                homeActivity.get()?.let { homeActivity1 ->
                    SystemRewardDialog(homeActivity1, result).show()
                }
            }
        })
        connectionTasks.add(UserRichLevelTask { result ->
            Logger2.d(withTag("user rich show"))
            // When alerts are blocked or the one-to-one video activity is active, the result is
            // dropped rather than queued for later.
            if (LinkAlertManager.canShowAlert() && !VideoLinkOne2OneActivity.isActive()) {
                AppStateComponent.currentActivity()?.let {
                    UserLevelUpdateDialog(it as FragmentActivity, result).show()
                } ?: observeResult(AppStateComponent.homeActivityRef()) { homeActivity ->
                    Logger2.d(withTag("user rich show after home started"))
                    homeActivity.get()?.let { homeActivity1 ->
                        UserLevelUpdateDialog(homeActivity1, result).show()
                    }
                }
            }
        })
        // This result gets the same gating, fallback and dialog type as the rich-level task above.
        connectionTasks.add(ConnSetupTask { result ->
            Logger2.d(withTag("charm level show"))
            if (LinkAlertManager.canShowAlert() && !VideoLinkOne2OneActivity.isActive()) {

                AppStateComponent.currentActivity()?.let {
                    UserLevelUpdateDialog(it as FragmentActivity, result).show()
                } ?: observeResult(AppStateComponent.homeActivityRef()) { homeActivity ->
                    Logger2.d(withTag("charm level show after home started"))
                    homeActivity.get()?.let { homeActivity1 ->
                        UserLevelUpdateDialog(homeActivity1, result).show()
                    }
                }
            }
        })
    }

    @Synchronized
    fun connect(userId: Int) {
        val connectFacade = ConnFacade.getInstance()
        // This is null when no connection exists, and in that case nothing is dropped.
        val userAccount = connectFacade.launcher.currentConnection()?.userInfo()
        // A connection held by another user is dropped before connecting again
        if (userAccount != null && userAccount.uid != userId) {
            // For example, if the connection belongs to uid 7 and connect(42) is called,
            // disconnect releases the tasks and clears connecting. The tasks are then rebuilt
            // after connecting as 42.
            disconnect()
        }
        // If reading the config fails, the error is only logged and the connect still goes ahead.
        try {
            Logger2.d("ConnectionComponent.getConfig()${ConnConfig.getConfig()}")
        } catch (e: Exception) {
            ConnLog.logError()
        }
        ConnLauncher.connect(userId)
        // Handlers are added once a connection and only released by disconnect.
        if (connectionTasks.isEmpty()) {
            setupConnTasks()
        }
    }

    @Synchronized
    fun connectIfLoggedIn() {
        val userId = UserManager.ins().uid
        // The shared connecting flag is claimed with compareAndSet, so a repeated or concurrent
        // call skips connecting until disconnect clears it; a uid of 0 or less means nobody is logged in.
        if (userId > 0 && connecting.compareAndSet(false, true)) {
            connect(userId)
        }
    }


    /**
     * Each task is released before the list is cleared, so the next connect registers a fresh set.
     */
    private fun releaseTasks() {
        connectionTasks.forEach { task ->
            task.release()
        }
        connectionTasks.clear()
    }

    @Synchronized
    fun disconnect() {
        releaseTasks()
        ConnLauncher.disconnect()
        // The flag is cleared last, so a later connectIfLoggedIn can connect again.
        connecting.set(false)
    }

    companion object {
        /**
         * This flag is held in the companion, so it is shared across instances. It turns true on a
         * successful claim in connectIfLoggedIn and false in disconnect.
         */
        val connecting = AtomicBoolean(false)
    }
}
