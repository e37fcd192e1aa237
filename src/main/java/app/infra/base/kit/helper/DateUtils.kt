package app.infra.base.kit.helper

import java.util.Locale

object DateUtils {
    /** "yyyy-MM-dd" of the date; [month] is 0-based as in Calendar. */
    fun formatDate(year: Int, month: Int, day: Int): String =
        String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)
}
