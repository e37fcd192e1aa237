/*
 * Sends debug messages, null included, to Logger2's d.
 */
package platform.framework.base.utils.log.logger

import com.galleza.common.util.Logger2

object LogUtils {
    @JvmStatic
    fun log(msg: String?) = Logger2.d(msg)
}
