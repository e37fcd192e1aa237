/*
 * Shows incoming push banners in one overlay window made of a FrameLayout container added to the
 * WindowManager. showMessage sends message types to the IM banner and call types to the link
 * banner. Each banner is detached, re-added to the container, and then the container is added to
 * the window with the shared layoutParams. The object's init fills those params and registers a
 * connection listener that tears the window down when a "call.cancel" message arrives. The
 * container, the layout params, the enabled flag and messageType are shared by all callers.
 */
package com.galleza.soulmatch

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.galleza.deep.R
import com.galleza.soulmatch.base.AppStateComponent
import com.galleza.soulmatch.business.push.passthrough.PushModel
import com.galleza.soulmatch.link.LinkAlertManager
import com.galleza.soulmatch.repository.utils.runSafely
import com.galleza.soulmatch.util.dpToPixelsInt
import com.galleza.common.util.ScreenUtil
import com.galleza.common.util.GlobalContext
import com.galleza.common.util.Logger2 as Logger
import lib.conn.client.launch.ConnLauncher
import lib.conn.core.observer.message.ConnListener
import org.json.JSONObject

object MessageFloatViewManager {
    /**
     * Resolved from the application context once, when the object is first used.
     */
    val windowManager: WindowManager =
        GlobalContext.getAppContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val layoutParams = WindowManager.LayoutParams()

    private var enabled = true

    /**
     * Created on first access with the application context and a transparent background, so only
     * the banners inside it are visible.
     */
    private val containerLazy = lazy {
        FrameLayout(GlobalContext.getAppContext()).apply {
            setBackgroundColor(
                ContextCompat.getColor(
                    GlobalContext.getAppContext(),
                    R.color.inke_color_transparent
                )
            )
        }
    }

    val containerView: FrameLayout
        get() {
            return containerLazy.value
        }
    /**
     * Set to 1 when a call banner is shown.
     */
    var messageType = 0
        private set
    private val linkMessageLazy = lazy {
        LinkMessageFloatView(GlobalContext.getAppContext())
    }

    private val imMessageLazy = lazy {
        IMMessageFloatView(GlobalContext.getAppContext())
    }

    val imMessageView: IMMessageFloatView
        get() {
            return imMessageLazy.value
        }

    val linkMessageView: LinkMessageFloatView
        get() {
            return linkMessageLazy.value
        }

    /**
     * Runs on first access of the object, so the layout params are ready and the observer is
     * registered before any showMessage call.
     */
    init {
        initLayoutParams()
        initObserver()
    }

    fun setEnabled(isEnabled: Boolean) {
        this.enabled = isEnabled
    }


    fun showMessage(model: PushModel) {
        // While the link alert is showing, no banner of either kind is added.
        if (LinkAlertManager.isShowing()) {
            return
        }

        // A disabled manager still shows banners while the app is in the background; only disabled
        // plus foreground returns here.
        if (!this.enabled && !AppStateComponent.isInBackground()) {
            return
        }

        try {
            Logger.debug("floatView show type=${model.type}")
            when (model.type) {
                "msg", "link_new" -> {
                    this.imMessageView.run {
                        show(model)
                        // Detaching first avoids the IllegalStateException Android throws when a
                        // view that already has a parent is added again; removing a non-child does
                        // nothing.
                        containerView.removeView(this)
                        // Width is screen width minus 20.dpToPixelsInt(), e.g. 1080 pixels minus
                        // 60 gives 1020 pixels when that call returns 60.
                        containerView.addView(
                            this,
                            FrameLayout.LayoutParams(
                                ScreenUtil.getScreenWidth(context) - 20.dpToPixelsInt(),
                                74.dpToPixelsInt()
                            )
                        )
                        this@MessageFloatViewManager.showContainer()
                    }
                    // a cancelled call invitation also removes the pending call banner
                    if (linkMessageView.parent != null) {
                        val alertBody = model.alert?.body
                        if (alertBody?.contains("已取消语音邀请") == true || alertBody?.contains("已取消视频邀请") == true) {
                            containerView.removeView(linkMessageView)
                        }
                    }
                }
                "call", "video.call" -> {

                    messageType = 1

                    this.linkMessageView.run {
                        show(model)
                        containerView.removeView(this)
                        containerView.addView(
                            this,
                            FrameLayout.LayoutParams(
                                ScreenUtil.getScreenWidth(imMessageView.context) - 20.dpToPixelsInt(),
                                74.dpToPixelsInt()
                            )
                        )
                        this@MessageFloatViewManager.showContainer()
                    }
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            Logger.error("floatView error:${e.message}")
        }
    }

    fun showContainer() {
        windowManager.addView(containerView, layoutParams)
    }

    fun hideIMView() {
        try {
            Logger.debug("floatView hideIMView")
            // The window is removed only when the container has no children; otherwise it stays
            // attached.
            if (containerView.childCount == 0) {
                windowManager.removeViewImmediate(containerView)
            }
        } catch (e: Exception) {

        }
    }

    fun hideLinkView() {
        try {
            Logger.debug("floatView hideLinkView")
            // Clears every banner, including the IM one, before detaching the window;
            // removeViewImmediate throws if the container is not attached, which the empty catch
            // absorbs.
            containerView.removeAllViews()
            windowManager.removeViewImmediate(containerView)
        } catch (e: Exception) {

        }
    }

    fun initLayoutParams() {
        this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        // TYPE_APPLICATION_OVERLAY exists only from API 26, so older releases use
        // TYPE_SYSTEM_ALERT.
        this.layoutParams.type = if (Build.VERSION.SDK_INT < 26) {
            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        } else {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }

        // The overlay never takes input focus, so key input keeps going to the window underneath.
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        this.layoutParams.format = PixelFormat.TRANSLUCENT

        this.layoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        this.layoutParams.windowAnimations = R.style.link_receive_window_anim
        // With TOP gravity this places the window 10 dp-converted units below the top edge.
        this.layoutParams.y = 10.dpToPixelsInt()
    }

    fun initObserver() {
        Logger.debug("MessageFloatViewManager.observe init")
        // The listener is registered with wildcard arguments and checks every entry of each
        // message's "ms" array.
        ConnLauncher.registerObserver("*", "*", object : ConnListener {
            override fun onMessage(obj: JSONObject) {
                runSafely {
                    val msgs = obj.optJSONArray("ms")
                    if (msgs != null) {
                        val size = msgs.length()
                        for (i in 0 until size) {
                            // A missing entry or "tp" field becomes an empty string, which never
                            // matches.
                            val t = msgs.optJSONObject(i)?.optString("tp") ?: ""
                            if (t.startsWith("call.cancel")) {
                                Logger.debug("MessageFloatViewManager.dispatch():$msgs")
                                // Called once per matching entry; calls after the first fail
                                // inside hideLinkView and are absorbed there.
                                hideLinkView()
                            }
                        }
                    }
                }
            }
        })
    }

}
