package lib.app.core.util

import com.galleza.common.util.AgeUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Dates of birth as the server writes them ("yyyy-MM-dd"). */
object ConstellationUtil {
    /** The day [birth] names; today when it can't be read. */
    fun strToCalendar(birth: String): Calendar = Calendar.getInstance().also { calendar ->
        runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birth) }.getOrNull()?.let { calendar.time = it }
    }

    /** Full years from [birth] until today. */
    fun getAge(birth: Calendar): Int = AgeUtil.getAge(birth.time)
}
