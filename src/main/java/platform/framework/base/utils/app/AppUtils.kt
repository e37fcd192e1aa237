package platform.framework.base.utils.app

import android.content.Context
import com.galleza.common.util.GlobalContext
import com.galleza.common.util.ToastUtils

/** The application context, and toasts for code that has none of its own. */
object AppUtils {
    @JvmStatic
    fun getContext(): Context = GlobalContext.getAppContext()

    /** Shows the string [resId] as a toast. */
    @JvmStatic
    fun showToast(resId: Int) = ToastUtils.show(getContext().getString(resId))
}
