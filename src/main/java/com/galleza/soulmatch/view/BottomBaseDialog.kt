/*
 * Shows a bottom-anchored dialog fragment for one host activity: show() adds it to the activity's
 * fragment manager, and onCreateDialog builds and sizes the window. onCreateView inflates a shared
 * frame that subclasses fill through setupContent. Each onStart runs an optional slide-in
 * animation and reports state 0 to the listener. dismiss() runs a slide-out, reports state 1,
 * removes the fragment and then calls the stored dismiss callback. Subclasses tune gravity,
 * animations, status bar and cancel rules through the open hooks.
 */
package com.galleza.soulmatch.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.galleza.deep.R

import app.core.common.DialogController
import com.galleza.common.util.bind
import app.core.common.dialog.DialogStateListener
import com.galleza.common.util.ScreenUtil
import com.galleza.common.util.ViewClickUtils
import com.gyf.immersionbar.ImmersionBar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Bottom-anchored dialog fragment tied to one host activity. Subclasses fill the content in
 * setupContent, and the listener gets state 0 once shown and 1 once dismissed.
 */
abstract class BottomBaseDialog @JvmOverloads constructor(
    protected val hostActivity: FragmentActivity,
    protected val listener: DialogStateListener? = null
) : DialogFragment(), DialogController {

    /**
     * Assigned in onCreateView; both animation helpers read it, so they must not run before the
     * view exists.
     */
    protected lateinit var parent: FrameLayout
    protected open fun isTransparentBar(): Boolean = false
    /**
     * Set once the first shown state is reported; with isEveryDayAnimFirst false, it makes later
     * onStart calls skip the show animation.
     */
    protected var isShownBefore = false
    /**
     * Defaults to a no-op, so dismiss() can always invoke it.
     */
    private var dismissCallback: () -> Unit = {}

    abstract fun setupContent(container: FrameLayout)

    protected fun isParentInitialized(): Boolean =
        ::parent.isInitialized

    /**
     * False when no dialog has been created yet, which makes dismiss() a no-op before showing and
     * after the dialog closes.
     */
    protected val isShowing: Boolean
        get() = dialog?.isShowing == true

    /**
     * Shared by the back key path; returning false from isBackCancelable also turns off
     * setCancelable and outside-touch cancel.
     */
    protected open fun dismissIfCancelable() {
        if (isBackCancelable()) {
            dismiss()
        }
    }

    protected open fun markShown() {
        isShownBefore = true
    }

    protected open fun dismissSafely() {
        super.dismissAllowingStateLoss()
    }

    override fun setOnDismissListener(callback: () -> Unit) {
        dismissCallback = callback
    }

    /**
     * dismiss() calls this after the hide animation starts, not when it ends, so the callback can
     * run before state 1 reaches the listener.
     */
    protected open fun getDismissListener(): () -> Unit {
        return dismissCallback
    }

    protected open fun isBackCancelable(): Boolean {
        return true
    }

    protected open fun shouldUseOverlayWindow(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style set here becomes theme, which onCreateDialog passes to its Dialog.
        setStyle(STYLE_NORMAL, R.style.IkBottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // cancel() is redirected to this fragment's dismiss(), so system cancels also play the
        // hide animation and notify the listener.
        val dialog = object : Dialog(hostActivity, theme) {
            override fun cancel() {
                this@BottomBaseDialog.dismiss()
            }
        }
        configureWindow(dialog)
        dialog.setCancelable(isBackCancelable())
        dialog.setCanceledOnTouchOutside(isBackCancelable())
        // Back ACTION_DOWN asks to dismiss, and both down and up are consumed by returning true;
        // MENU is consumed; every other key returns false and passes through.
        dialog.setOnKeyListener { di, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                when (event!!.action) {
                    KeyEvent.ACTION_DOWN -> dismissIfCancelable()
                    KeyEvent.ACTION_UP -> {
                    }
                }
                true
            } else {
                keyCode == KeyEvent.KEYCODE_MENU
            }
        }
        if (shouldUseOverlayWindow() && !isLightStatusBar()) {
            // 提高弹窗窗口层级
            dialog.window?.attributes?.type = 1999
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without attaching, and content_layout becomes the frame handed to
        // setupContent.
        return inflater.inflate(R.layout.dialog_bottom_base, container, false).also {
            // The animation helpers use parent, so they can only run after this view is created.
            // Subclasses can check isParentInitialized().
            parent = it.findViewById(R.id.content_layout)
            // Taps that reach content_layout itself dismiss the dialog when this hook returns
            // true.
            if (isTouchOutsideDismissible()) {
                // 点击布局外部取消对话框
                parent.setOnClickListener { v ->
                    if (ViewClickUtils.isFastClick(v)) {
                        return@setOnClickListener
                    }
                    GlobalScope.launch(Dispatchers.Main) { dismiss() }.bind(v)
                }
            }
            setupContent(parent)
        }
    }

    override fun onStart() {
        super.onStart()
        // Skips the animation and the state 0 report while the host is finishing or destroyed.
        if (!hostActivity.isFinishing && !hostActivity.isDestroyed) {
            showWithAnimation()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Status bar uses a transparent or base_background color, with dark icons when
        // isLightStatusBar is true.
        val barProxy = ImmersionBar.with(this)
        if (isTransparentBar()) {
            barProxy.transparentStatusBar()
        } else {
            barProxy.statusBarColor(R.color.base_background)
        }
        barProxy.statusBarDarkFont(isLightStatusBar())
        barProxy.fitsSystemWindows(true)
        barProxy.init()
    }

    @SuppressLint("ObsoleteSdkInt")
    override fun show() {
        // Guards against adding the same fragment twice; the class name is the fragment tag.
        if (isAdded) {
            return
        }
        // The isDestroyed check only runs on API 17 and above, where that method exists.
        if (!isShowing && !hostActivity.isFinishing && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !hostActivity.isDestroyed)) {
            try {
                show(hostActivity.supportFragmentManager, this::class.java.name)
            } catch (e: Exception) {
            } finally {
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
    }

    @SuppressLint("ObsoleteSdkInt")
    override fun dismiss() {
        if (!isShowing) {
            return
        }
        // Assumes the fragment context is a ContextWrapper; its base decides whether to animate.
        val baseContext = (context as ContextWrapper).baseContext
        if (baseContext !is Activity) {
            // If the base is an Activity that is finishing or destroyed, no animation runs and the
            // fragment is not removed here, but the dismiss callback below still fires.
            dismissWithAnimation()
        } else if (!baseContext.isFinishing) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (baseContext.isDestroyed) {
                } else {
                    dismissWithAnimation()
                }
            } else {
                dismissWithAnimation()
            }
        }
        getDismissListener().invoke()
    }

    protected open fun getGravity(): Int {
        return Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    }

    protected open fun createShowAnimation(): Animation? {
        return AnimationUtils.loadAnimation(hostActivity, R.anim.bottom_to_current)
    }

    protected open fun createHideAnimation(): Animation? {
        return AnimationUtils.loadAnimation(hostActivity, R.anim.current_to_bottom)
    }

    protected open fun isLightStatusBar(): Boolean {
        return true
    }

    protected open fun configureWindow(dialog: Dialog) {
        dialog.window?.apply {
            decorView.setPadding(0, 0, 0, 0)
            attributes.apply {
                gravity = getGravity()
                height = WindowManager.LayoutParams.WRAP_CONTENT
                val displayWidth = ScreenUtil.getDisplayWidth(context)
                val displayHeight = ScreenUtil.getDisplayHeight(context)
                // Width is the shorter screen side, so 1080 by 2400 and 2400 by 1080 both give
                // 1080 pixels.
                width = if (displayWidth >= displayHeight) displayHeight else displayWidth
                try {
                    // Writing the edited attributes back is what applies gravity, width and height
                    // to the window.
                    attributes = this
                } catch (e: Exception) {
                } finally {
                }
            }
        }
    }

    /**
     * 点击窗口外部是否允许消失
     * @return [Boolean]
     */
    protected open fun isTouchOutsideDismissible(): Boolean {
        return true
    }

    /**
     * 每次显示是否都有动画
     * @return [Boolean]
     */
    protected open fun isEveryDayAnimFirst(): Boolean {
        // False shows the entrance animation only until isShownBefore is set; true animates on
        // every onStart.
        return false
    }

    private fun showWithAnimation() {
        // Clearing first stops any running hide or show animation before a new one starts.
        parent.clearAnimation()
        val anim = if (!isEveryDayAnimFirst()) {
            if (isShownBefore) {
                null
            } else {
                createShowAnimation()
            }
        } else {
            createShowAnimation()
        }
        if (anim != null) {
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    // State 0 is reported 100 milliseconds after the animation ends, not when it
                    // ends.
                    parent.postDelayed({
                        try {
                            listener?.onStateChanged(0)
                        } finally {
                            // In finally, so a throwing listener still marks the dialog as shown.
                            markShown()
                        }
                    }, 100L)
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })

            parent.startAnimation(anim)
        } else {
            // With no animation, state 0 goes out at once; this also happens on each later
            // onStart.
            try {
                listener?.onStateChanged(0)
            } finally {
                markShown()
            }
        }
    }

    private fun dismissWithAnimation() {
        parent.clearAnimation()
        val anim = createHideAnimation()
        if (anim != null) {
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    try {
                        // State 1 is reported before removal; the finally block removes the
                        // fragment even if the listener throws.
                        listener?.onStateChanged(1)

                    } finally {
                        // Removal allows state loss, so it still works after the host has saved
                        // its state.
                        dismissSafely()
                    }
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
            parent.startAnimation(anim)
        } else {
            // A null hide animation reports state 1 and removes the dialog at once.
            try {
                listener?.onStateChanged(1)
            } finally {
                dismissSafely()
            }
        }
    }

}
