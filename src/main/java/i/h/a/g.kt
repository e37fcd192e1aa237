package i.h.a

import android.app.Activity
import androidx.annotation.ColorRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.gyf.immersionbar.ImmersionBar

/** ImmersionBar (com.gyf.immersionbar) under its shrunk names. */
class g private constructor(private val bar: ImmersionBar) {

    /** statusBarDarkFont */
    fun e0(darkFont: Boolean) = apply { bar.statusBarDarkFont(darkFont) }

    /** transparentStatusBar */
    fun i0() = apply { bar.transparentStatusBar() }

    /** statusBarColor */
    fun c0(@ColorRes color: Int) = apply { bar.statusBarColor(color) }

    /** fitsSystemWindows */
    fun K(fits: Boolean) = apply { bar.fitsSystemWindows(fits) }

    /** init */
    fun C() = bar.init()

    companion object {
        /** with(Activity) */
        @JvmStatic
        fun l0(activity: Activity) = g(ImmersionBar.with(activity))

        /** with(DialogFragment) */
        @JvmStatic
        fun n0(dialog: DialogFragment) = g(ImmersionBar.with(dialog))

        /** with(Fragment) */
        @JvmStatic
        fun o0(fragment: Fragment) = g(ImmersionBar.with(fragment))
    }
}
