/*
 * Floating view that shows the one-to-one video call on a TextureView. Each time a Surface is made
 * for the texture, whether in the texture listener or in getSurfaceView, the previous Surface is
 * released and the new one is stored, so the view holds at most one. The texture listener also
 * hands the new Surface to availableCallback. Detaching releases it and passes null to the same
 * callback. Tapping the view leaves float mode, removes the view from the float window manager and
 * reopens the call screen.
 */
package com.galleza.soulmatch.link.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.Gravity
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.galleza.soulmatch.BaseFloatView
import com.galleza.soulmatch.R
import com.galleza.soulmatch.base.AppStateComponent
import com.galleza.soulmatch.link.VideoLinkOne2OneActivity
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import androidx.core.view.MarginLayoutParamsCompat
import infra.feature.core.FloatWindowManager as FloatViewManager
import com.galleza.common.util.CoroutineViewBinder
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.ScreenUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LinkVideoView@JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseFloatView(context, attrs, defStyleAttr) {

    /**
     * Latest Surface created for the texture, kept only so it can be released when replaced or
     * detached.
     */
    private var surface: Surface? = null

    /**
     * Receives a fresh Surface when the texture becomes available, and null after detach.
     */
    var availableCallback: ((surface: Surface?) -> Unit)? = null

    init {
        View.inflate(context, com.galleza.deep.R.layout.view_link_video, this)
        findViewById<TextureView>(R.id.linkVideoTextureView).surfaceTextureListener = object : TextureView.SurfaceTextureListener{
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                // The old Surface is released and the field replaced inside also, before the
                // callback sees the new one.
                availableCallback?.invoke(Surface(surface).also {
                    this@LinkVideoView.surface?.release()
                    this@LinkVideoView.surface = it
                })
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                // Returning true lets the TextureView release its SurfaceTexture; the Surface
                // wrapper in the field is released only on replacement or detach.
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }
        }
        setOnClickListener {
            if (ViewClickUtils.isFastClick(it)) {
                return@setOnClickListener
            }
            CoroutineViewBinder.bind(GlobalScope.launch(Dispatchers.Main) {
                // Float mode is cleared before the view is dismissed and the activity is
                // restarted.
                VideoLinkOne2OneActivity.setFloatMode(false)
                FloatViewManager.dismiss(this@LinkVideoView)
                // With no current activity the float view is still dismissed, but no screen is
                // reopened.
                val activity = AppStateComponent.currentActivity()
                if (activity != null) {
                    VideoLinkOne2OneActivity.Starter().start(activity)
                }
            },it)
        }
        setDragView(this)
    }

    /**
     * Looked up on each read; nothing is cached.
     */
    val avatarView: SafetySimpleDraweeView
        get() = findViewById<SafetySimpleDraweeView>(R.id.linkVideoBackground)

    fun getSurfaceView(): Surface? {
        // When the texture is not yet available, this returns null and the held Surface is left
        // untouched.
        return if (findViewById<TextureView>(R.id.linkVideoTextureView).isAvailable) {
            Surface(findViewById<TextureView>(R.id.linkVideoTextureView).surfaceTexture).also {
                surface?.release()
                surface = it
            }
        } else {
            null
        }
    }

    override fun configLayoutParams(wlp: WindowManager.LayoutParams) {
        // With START gravity, wlp.x is an offset from the left edge.
        wlp.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        // Places the window at the right edge of the screen, minus this view's margin
        val margin = ScreenUtil.getScreenWidth(context) - wlp.width
        val lp = layoutParams
        // Example: a screen width of 1080 and a window width of 300 give 780. If MarginLayoutParamsCompat.getMarginEnd returns 20,
        // x is 760. Without margin params, x stays 780.
        wlp.x = margin - if (lp is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginEnd(lp) else 0
    }

    override fun onDetachedFromWindow() {
        // The Surface is released and cleared before availableCallback gets null, so the callback
        // is never given a released Surface through this field.
        super.onDetachedFromWindow()
        surface?.release()
        surface = null
        availableCallback?.invoke(null)
    }
}
