package lib.base.common.ui.res

import com.galleza.common.util.GlobalContext

/** The app's string of this resource id. */
val Int.resString: String get() = GlobalContext.getAppContext().getString(this)
