package com.galleza.soulmatch

import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageInfo
import android.widget.TextView
import cn.jpush.android.service.JPushService
import com.app.core.PushCache
import com.galleza.deep.R
import com.huawei.hms.support.api.push.HmsPushService
import com.xiaomi.mipush.sdk.MiPushService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemProperties
import server.PushBackend

/**
 * Pushes on a phone where each push service is found: Xiaomi's (its package), Huawei's (EMUI 4.1 with HMS) and the
 * China region, set up before the app starts ([PushPhone]).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = PushTest.PushPhone::class, qualifiers = "zh-rCN")
class PushTest {
    /**
     * The application class for these tests prepares the phone before the app's own start-up runs.
     */
    class PushPhone : SoulmatchApplication() {
        override fun onCreate() {
            for (name in listOf("com.xiaomi.xmsf", "com.huawei.hwid")) {
                // Installing these two packages makes their push services look present on the
                // phone.
                shadowOf(packageManager).installPackage(PackageInfo().apply { packageName = name })
            }
            ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_4.1")
            // Packages and the system property are set before `super.onCreate()`, so whatever the
            // app sets up at start already sees them.
            super.onCreate()
        }
    }

    private val driver = AppDriver()
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read takes a fresh shadow of the notification manager.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @After
    fun close() = driver.close()

    /** A push of [type] from [sender] whose link opens the chat with them. */
    private fun push(task: String, sender: Int, type: String = "msg", busiType: String = "") =
        """{"taskid":"$task","type":"$type","busi_type":"$busiType","sender":$sender,"timestamp":${System.currentTimeMillis()},
           |"link":"deep://app?pname=message&peer_id=$sender","alert":{"title":"Amy","body":"你好呀","image":""}}""".trimMargin()

    /**
     * Null unless the floating message view is attached to a parent, i.e. the in-app banner is
     * showing.
     */
    private fun bannerTitle(): String? = MessageFloatViewManager.imMessageView.takeIf { it.parent != null }
        ?.findViewById<TextView>(R.id.tvUserName)?.text?.toString()

    @Test
    fun afterLoginEachPushServicesTokenReachesTheServerForTheUser() {
        val uid = driver.startSignedIn("13800000201")
        // Once signed in, my uid must hold tokens under exactly the three keys 2, 3 and 8, each
        // non-blank.
        driver.waitFor { driver.server.push.state.tokens[uid]?.keys == setOf(2, 3, 8) }
        assertTrue(driver.server.push.state.tokens[uid]!!.values.all { it.isNotBlank() })
    }

    @Test
    fun pushesInFrontShowTheBannerAndACallPushGoesToTheCallHandler() {
        driver.startSignedIn("13800000202")
        val amy = driver.addUser("Amy").id
        MiPushService.passThrough(app, push("t1", amy))
        driver.waitFor { bannerTitle() == "Amy" }
        // The first banner is hidden so that the next wait sees the second push's title and not a
        // leftover.
        MessageFloatViewManager.hideLinkView()

        // Replacing "Amy" changes only the alert title, since the sender is a number, so "Bea"
        // proves this banner came from the Huawei push.
        HmsPushService.passThrough(app, push("t2", amy).replace("Amy", "Bea"))
        driver.waitFor { bannerTitle() == "Bea" }

        JPushService.customMessage(app, push("t3", amy, "call", "video.call"))
        // A call push is cached, shows the link view and posts no notification.
        driver.waitFor { PushCache.last?.taskid == "t3" }
        assertTrue(MessageFloatViewManager.linkMessageView.parent != null)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun aChatPushInTheBackgroundPostsANotificationWhoseTapOpensTheChat() {
        val me = driver.startSignedIn("13800000203")
        val amy = driver.addUser("Amy").id
        // With the app left, the same kind of push must become a system notification and not a
        // banner.
        driver.leave()
        MiPushService.passThrough(app, push("t4", amy))
        driver.waitFor { notifications.allNotifications.size == 1 }
        val posted = notifications.allNotifications[0]
        assertEquals("DEEP_DEFAULT_CHANNEL", posted.channelId)
        assertTrue(app.getSystemService(NotificationManager::class.java).getNotificationChannel("DEEP_DEFAULT_CHANNEL") != null)
        assertEquals(null, bannerTitle())
        // The arrival report for the task id is expected on the server.
        driver.waitFor { driver.server.push.state.arrivals.contains(PushBackend.Report(me, "t4", "5", "1")) }

        // Sending the notification's intent stands in for a user's tap.
        posted.contentIntent.send()
        driver.waitFor { driver.current is IMMessageListActivity }
        assertEquals(amy, driver.current!!.intent.getIntExtra("id", -1))
        // The click report carries the same fields as the arrival but null for the last one.
        driver.waitFor { driver.server.push.state.clicks.contains(PushBackend.Report(me, "t4", "5", null)) }
        // back in front: the notifications are cleared
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun aMiPushNotificationsArrivalAndTapAreReportedAndTheTapOpensItsLink() {
        val me = driver.startSignedIn("13800000204")
        val amy = driver.addUser("Amy").id
        // A Mi notification is reported on arrival without the app posting anything itself.
        MiPushService.notificationArrived(app, push("t5", amy))
        driver.waitFor { driver.server.push.state.arrivals.contains(PushBackend.Report(me, "t5", "5", "1")) }
        MiPushService.notificationClicked(app, push("t5", amy))
        driver.waitFor { driver.current is IMMessageListActivity }
        assertEquals(amy, driver.current!!.intent.getIntExtra("id", -1))
        // A tap on a notification opens the chat tagged as coming from "notice".
        assertEquals("notice", driver.current!!.intent.getStringExtra("from"))
        driver.waitFor { driver.server.push.state.clicks.contains(PushBackend.Report(me, "t5", "5", null)) }
    }
}
