package lib.app.core.push.common.region

import com.galleza.common.util.GlobalContext

/** The phone's region, from its locale. */
object RegionHelper {
    fun isChina(): Boolean = GlobalContext.getAppContext().resources.configuration.locales[0].country == "CN"
}
