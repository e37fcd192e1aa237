package lib.ui.statusbar

import android.app.Activity
import com.gyf.immersionbar.ImmersionBar

/** The status bar of one screen, set through ImmersionBar. */
class StatusBarConfig private constructor(private val bar: ImmersionBar) {

    /** Dark status bar text (for a light page) or light text. */
    fun darkFont(dark: Boolean) = apply { bar.statusBarDarkFont(dark) }

    /** Applies what was set. */
    fun initialize() = bar.init()

    companion object {
        fun of(activity: Activity) = StatusBarConfig(ImmersionBar.with(activity))
    }
}
