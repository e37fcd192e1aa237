/*
 * Tests the JL attribution SDK against a BackendServer that stays on one port. Under the plain app
 * no reporter starts. Under ReportingApp, activation, register and event reports reach the server,
 * including after the server has been stopped and restarted on the same port. The last test drives
 * ForcePermissionUtil through its refusal, settings and grant dialogs.
 */
package com.galleza.soulmatch

import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.util.TypedValue
import android.widget.TextView
import com.galleza.deep.R
import com.galleza.soulmatch.base.AppStateComponent
import com.galveno.jlcore.ForcePermissionUtil
import com.galveno.jlcore.callback.MethodPasser
import com.galveno.jldata.JLData
import com.jl.common.event.EventsApi
import com.jl.common.tools.NetworkSchedule
import com.jl.common.tools.permission.PermissionUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import server.BackendServer
import java.net.URI

/**
 * The JL attribution SDK: reports only on the "TG84730" channel, and its forced-permission flow. JLComponent reads
 * the channel once per class loader, so the reporting tests run under [ReportingApp] in a sandbox of their own.
 */
@RunWith(RobolectricTestRunner::class)
class JLDataTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    /**
     * The paths the attribution server has received so far. The property is read again on every
     * use, so waits see new reports.
     */
    private val sent get() = attribution.attribution.state.paths()

    @Test
    fun otherChannelStartsNoReporter() {
        driver.launch()
        driver.signIn("13800000021")
        // Under the default application the channel is not the reporting one, so the reporter
        // stays uninitialised even after sign-in.
        assertFalse(JLData.REPORTER.isInited)
    }

    @Test
    @Config(application = ReportingApp::class, instrumentedPackages = [OWN_SANDBOX])
    fun freshInstallSendsActivationOnceThePhoneStateRequestIsAnsweredAndLoginSendsRegister() {
        driver.launch()
        // Answering the phone-state request lets the activation reports out. Register has to wait
        // for the login below.
        driver.allowPermissions()
        driver.waitFor { sent.containsAll(listOf(ACTIVE, "/v1/channel/${server.AttributionBackend.PROVIDER}/activeCallback")) }
        assertFalse(REGISTER in sent)
        driver.signIn("13800000022")
        driver.waitFor { REGISTER in sent }
    }

    @Test
    @Config(application = ReportingApp::class, instrumentedPackages = [OWN_SANDBOX])
    fun reportSentWhileServiceIsDownArrivesOnceItIsUp() {
        // Phone state is granted up front, so activation goes out without any prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        driver.launch()
        driver.waitFor { ACTIVE in sent }
        // The port is kept so the server can come back at the address the SDK's host already
        // points to.
        val port = URI(attribution.url).port
        attribution.stop()
        driver.signIn("13800000023")
        // While the server is down, the register report waits in NetworkSchedule.nets.
        driver.waitFor { NetworkSchedule.nets.any { it.domain.endsWith(REGISTER) } }
        // Reassigns the companion's attribution, so sent and later tests read the new server.
        attribution = BackendServer(port).start()
        driver.waitFor { REGISTER in sent }
    }

    @Test
    @Config(application = ReportingApp::class, instrumentedPackages = [OWN_SANDBOX])
    fun queuedEventsAreKeptOnDiskWhileTheServiceIsDownAndPostedLater() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        driver.launch()
        driver.waitFor { ACTIVE in sent }
        val port = URI(attribution.url).port
        attribution.stop()
        EventsApi.post(app)
        // Events posted while the server is down are written to this file in the app's files
        // directory. A non-empty file shows they were kept.
        val log = app.getFileStreamPath("jl_EVENT_LOG.log")
        driver.waitFor { log.length() > 0 }
        attribution = BackendServer(port).start()
        // A second post after the restart delivers the kept events.
        EventsApi.post(app)
        driver.waitFor { EVENT in sent }
    }

    @Test
    fun forcedPermissionRefusedShowsAlertThenRunsActionOnceGrantedInSettings() {
        val activity = driver.launch()!!
        // Counts the runs of the granted action. It must stay 0 until the completion dialog's
        // button is tapped.
        var granted = 0
        ForcePermissionUtil.requestAndroidPermission(activity, arrayOf(Manifest.permission.CAMERA), "拍照需要相机权限", MethodPasser { granted++ })
        // Runs the posted work so the request fragment is in the fragment manager before it is
        // looked up by its tag.
        ShadowLooper.idleMainLooper()
        // The person refuses in the system's permission prompt.
        (activity.fragmentManager.findFragmentByTag("jl_permission_request") as PermissionUtils.RequestFragment)
            .onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))

        val alert = ShadowDialog.getLatestDialog()
        assertTrue(alert.isShowing)
        // in the SDK's own dialog style
        val background = TypedValue().also { alert.context.theme.resolveAttribute(android.R.attr.windowBackground, it, true) }
        // The alert's theme resolves its window background to the SDK's jl_transparent colour.
        assertEquals(R.color.jl_transparent, background.resourceId)
        assertEquals("拍照需要相机权限", alert.findViewById<TextView>(R.id.jl_custom_alert_dialog_message).text.toString())
        // Only the positive button shows, and tapping it sends the user to the app's details
        // settings.
        assertEquals(View.GONE, alert.findViewById<View>(R.id.jl_custom_alert_dialog_negative_btn).visibility)
        alert.findViewById<View>(R.id.jl_custom_alert_dialog_positive_btn).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // After the grant in settings the latest dialog is the completion dialog, and the action
        // runs only on its positive tap.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val done = ShadowDialog.getLatestDialog()
        assertEquals("权限申请完成", done.findViewById<TextView>(R.id.jl_custom_alert_dialog_title).text.toString())
        assertEquals(0, granted)
        done.findViewById<View>(R.id.jl_custom_alert_dialog_positive_btn).performClick()
        assertEquals(1, granted)
    }

    /** The app as a fresh install of the "TG84730" build (`-Dchannel=TG84730`) starts, its attribution host pointed at [attribution]. */
    class ReportingApp : SoulmatchApplication() {
        override fun onCreate() {
            // The channel meta-data is written before super.onCreate, so it is already present
            // when the app starts.
            shadowOf(packageManager).getInternalMutablePackageInfo(packageName).applicationInfo.metaData.putString("CHANNEL", "TG84730")
            System.setProperty("jl.host", attribution.url)
            // Reports from an earlier test are cleared, so each test sees only its own.
            attribution.attribution.state.reports.clear()
            // Singletons of an earlier app in this process: a fresh start has no reporter and no activity yet.
            JLData.REPORTER.isInited = false
            AppStateComponent::class.java.getDeclaredField("current").apply { isAccessible = true }.set(AppStateComponent, null)
            AppStateComponent.activityLiveData.value = null
            super.onCreate()
        }
    }

    companion object {
        /** A package without classes: naming it gives the reporting tests a class loader of their own. */
        const val OWN_SANDBOX = "com.galleza.soulmatch.jlreporting"
        const val ACTIVE = "/v1/active/sdk_active"
        const val REGISTER = "/v1/login/third_part_login"
        const val EVENT = "/v1/log/event"

        /** The attribution service; the SDK reads its host once, so it stays on one port. */
        var attribution = BackendServer().start()
    }
}
