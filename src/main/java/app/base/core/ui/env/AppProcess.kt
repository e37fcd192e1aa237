package app.base.core.ui.env

import android.app.Application
import android.os.Process
import com.galleza.common.util.GlobalContext

/** A process of the app: its name and id. */
class AppProcess(val name: String, val pid: Int) {
    companion object {
        /** The process this code runs in. */
        fun current(): AppProcess = AppProcess(Application.getProcessName() ?: GlobalContext.getPackageName(), Process.myPid())
    }
}
