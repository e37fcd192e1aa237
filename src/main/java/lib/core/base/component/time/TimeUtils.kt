package lib.core.base.component.time

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    /** How long before [now] [time] was (epoch ms): just now, minutes, hours, else its date. */
    fun format(now: Long, time: Long): String {
        val minutes = (now - time) / 60_000
        return when {
            minutes < 1 -> "刚刚"
            minutes < 60 -> "${minutes}分钟前"
            minutes < 24 * 60 -> "${minutes / 60}小时前"
            else -> SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(time))
        }
    }
}
