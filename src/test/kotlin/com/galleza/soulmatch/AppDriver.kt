package com.galleza.soulmatch

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import server.BackendServer
import server.UserBackend
import java.io.File

/** Runs the app as Android would: the launcher from the manifest, a deep link as a tapped link, every started activity. */
class AppDriver {
    val server = BackendServer().start().also { System.setProperty("app.host", it.url) }
    private val app = RuntimeEnvironment.getApplication()
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    init {
        // The user store is a process singleton: each test starts signed out, as a fresh install does.
        com.galleza.common.util.UserManager.ins().logout()
        // So is the app config that an earlier test's server answered: cleared, as on a fresh start.
        for ((field, value) in listOf("config" to null, "queried" to false)) {
            AppConfigManager::class.java.getDeclaredField(field).apply { isAccessible = true }.set(AppConfigManager, value)
        }
        // So is the count of started screens: an earlier test's screens were never stopped.
        com.galleza.soulmatch.base.AppStateComponent::class.java.getDeclaredField("startedCount")
            .apply { isAccessible = true }.setInt(com.galleza.soulmatch.base.AppStateComponent, 0)
        // So is the banner switch an open chat turns off until it pauses (an earlier test's chat never did).
        MessageFloatViewManager.setEnabled(true)
        // and the banners it left up (their timers never ran) are gone.
        MessageFloatViewManager.hideLinkView()
        // and accounts of earlier tests' servers, still in the app's user store, are not taken for new ones.
        server.users.state.nextUid = 10001 + 1000 * drivers++
    }

    /** The top activity that has not finished. */
    val current: Activity? get() = controllers.map { it.get() }.lastOrNull { !it.isFinishing && !it.isDestroyed }

    fun launch(): Activity? = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    fun openLink(link: String): Activity? =
        open(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE))

    /** Starts [intent] and then each activity that the app starts (oldest first), until none is left. */
    fun open(intent: Intent? = null): Activity? {
        ShadowLooper.idleMainLooper()
        val queue = ArrayDeque(generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed())
        intent?.let { queue.add(it) }
        while (queue.isNotEmpty()) {
            val next = queue.removeFirst()
            val component = next.component ?: app.packageManager.resolveActivity(next, 0)?.activityInfo
                ?.let { android.content.ComponentName(it.packageName, it.name) }
            if (component != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(component.className) as Class<Activity>
                val running = current
                if (running != null && running.javaClass == type && isSingle(running)) {
                    controllers.last { it.get() === running }.newIntent(next)
                } else {
                    controllers += Robolectric.buildActivity(type, next.setComponent(component)).setup()
                }
            }
            ShadowLooper.idleMainLooper()
            queue.addAll(generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed())
        }
        return current
    }

    private fun isSingle(activity: Activity) =
        app.packageManager.getActivityInfo(activity.componentName, 0).launchMode != 0

    /** The dialogs open over the current activity, oldest first. */
    val dialogs: List<android.app.Dialog>
        get() = org.robolectric.shadows.ShadowDialog.getShownDialogs().filter { it.isShowing && it.ownerActivity.let { o -> o == null || o === current } }

    /** The activity's name and the texts a person sees on it and on its open dialogs. */
    fun screen(): String {
        val activity = current ?: return "(no activity)"
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        dialogs.forEach { walk(it.window!!.decorView) }
        return "activity: ${activity.javaClass.name}\ntexts: ${texts.joinToString(" | ")}"
    }

    /** The activity's window with its open dialogs drawn over it (a bottom sheet at the bottom, others centred). */
    fun screenshot(file: File) {
        val root = current!!.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        for (dialog in dialogs) {
            val view = dialog.window!!.decorView
            val bottom = dialog.window!!.attributes.gravity and android.view.Gravity.VERTICAL_GRAVITY_MASK == android.view.Gravity.BOTTOM
            canvas.save()
            canvas.translate((root.width - view.width) / 2f, if (bottom) (root.height - view.height).toFloat() else (root.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Runs the main looper and opens what the app starts until [done] holds (requests answer on other threads), at most 10 s. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out; screen: ${screen()}" }
            open()
            Thread.sleep(20)
        }
    }

    /** Logs [phone] in through the login step as a person would, with the code the stand-in sent. */
    fun signIn(phone: String) {
        waitFor { current is com.galleza.soulmatch.login.PhoneLoginActivity }
        val login = current!!
        login.findViewById<android.widget.EditText>(com.galleza.deep.R.id.phoneLoginPhone).setText(phone)
        login.findViewById<View>(com.galleza.deep.R.id.phoneLoginSendCode).performClick()
        waitFor { server.users.state.codes[phone] != null }
        login.findViewById<android.widget.EditText>(com.galleza.deep.R.id.phoneLoginCode).setText(server.users.state.codes[phone]!!.code)
        login.findViewById<View>(com.galleza.deep.R.id.phoneLoginSubmit).performClick()
        waitFor { current !== login }
    }

    /** Logs [phone] in as a new account that chooses male and completes its profile, as a person would. */
    fun signInAsNewMale(phone: String) {
        signIn(phone)
        chooseGender(current as ChooseSexActivity, male = true)
        completeMaleProfile(current as CompleteInfoActivity, "user$phone")
    }

    /** Starts the app, signs [phone] in as a new male user and waits for the home screen; returns the user's uid. */
    fun startSignedIn(phone: String): Int {
        launch()
        signInAsNewMale(phone)
        waitFor { current is HomeActivity }
        return com.galleza.common.util.UserManager.ins().uid
    }

    /** Another account on the stand-in, as another phone made it: [gender] 0 woman, 1 man, born 2000-01-01. */
    fun addUser(nick: String, gender: Int = 0): UserBackend.Profile = with(server.users.state) {
        UserBackend.Profile(nextUid++, "").also {
            it.nick = nick
            it.gender = gender
            it.birth = "2000-01-01"
            users[it.id] = it
        }
    }

    /** The person taps Allow in the system's permission prompt that the screen in front asked for. */
    fun allowPermissions() {
        waitFor { shadowOf(current).peekNextStartedActivityForResult()?.intent?.action == PackageManager.ACTION_REQUEST_PERMISSIONS }
        val prompt = shadowOf(current).nextStartedActivityForResult.intent
        val names = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        shadowOf(app).grantPermissions(*names)
        shadowOf(current).receiveResult(prompt, Activity.RESULT_OK, Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { PackageManager.PERMISSION_GRANTED }))
        ShadowLooper.idleMainLooper()
    }

    /** Taps the gender and Next on the gender screen, then waits until it has gone. */
    fun chooseGender(screen: ChooseSexActivity, male: Boolean) {
        screen.findViewById<View>(if (male) com.galleza.deep.R.id.rlMale else com.galleza.deep.R.id.rlFemale).performClick()
        ShadowLooper.idleMainLooper()
        screen.findViewById<View>(com.galleza.deep.R.id.tvChooseSexNext).performClick()
        waitFor { current !== screen }
    }

    /** Lets [ms] of main-thread time pass (the profile screen waits 500 ms for the keyboard to close before a picker). */
    fun idle(ms: Long = 600) = ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS)

    /** Taps [field] until its picker sheet is up (its data may still be on the way), then the sheet's [confirm]. */
    fun pick(field: View, confirm: Int) {
        var sheet: android.app.Dialog? = null
        waitFor {
            field.performClick()
            idle()
            sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(confirm) != null }
            sheet != null
        }
        sheet!!.findViewById<View>(confirm).performClick()
        idle()
    }

    /** Fills in the male profile step (nick and birth) and taps Next, then waits until it has gone. */
    fun completeMaleProfile(screen: CompleteInfoActivity, nick: String) {
        screen.findViewById<android.widget.EditText>(com.galleza.deep.R.id.completeInfoNick).setText(nick)
        pick(screen.findViewById(com.galleza.deep.R.id.completeInfoBirth), com.galleza.deep.R.id.birthConfirm)
        screen.findViewById<View>(com.galleza.deep.R.id.completeInfoNext).performClick()
        waitFor { current !== screen }
    }

    /** Hands the result that [finished] set to [caller], as Android does for a screen started for a result. */
    fun deliverResult(caller: Activity, requestCode: Int, finished: Activity) {
        waitFor { finished.isFinishing }
        Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }
            .invoke(caller, requestCode, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
        ShadowLooper.idleMainLooper()
    }

    /** Android's part once [finished] has finished: the screen under it comes back to the front, then it is destroyed. */
    fun back(finished: Activity) {
        waitFor { finished.isFinishing }
        val controller = controllers.first { it.get() === finished }
        val state = (finished as? androidx.lifecycle.LifecycleOwner)?.lifecycle?.currentState ?: androidx.lifecycle.Lifecycle.State.RESUMED
        // a screen under another one was already paused and stopped
        if (state == androidx.lifecycle.Lifecycle.State.RESUMED) controller.pause()
        controllers.lastOrNull { !it.get().isFinishing && !it.get().isDestroyed }?.pause()?.resume()
        if (state.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) controller.stop()
        controller.destroy()
        ShadowLooper.idleMainLooper()
    }

    /** The home button: every started screen is stopped, and the app is in the background. */
    fun leave() {
        for (controller in controllers) {
            val state = (controller.get() as? androidx.lifecycle.LifecycleOwner)?.lifecycle?.currentState ?: continue
            if (state == androidx.lifecycle.Lifecycle.State.RESUMED) controller.pause()
            if (state.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) controller.stop()
        }
        ShadowLooper.idleMainLooper()
    }

    /** Android's part once [top] covers the screens under it: they are paused and stopped (their observers rest). */
    fun stopUnder(top: Activity) {
        controllers.filter { it.get() !== top && !it.get().isFinishing && !it.get().isDestroyed }.forEach { it.pause().stop() }
        ShadowLooper.idleMainLooper()
    }

    fun close() = server.stop()

    companion object {
        private var drivers = 0
    }
}
