package com.galleza.common.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Birthdays as the server sends them ("yyyy-MM-dd") and the age they give today. */
object AgeUtil {
    /** The date of [birth], or null when it is not a "yyyy-MM-dd" date. */
    fun parseBirth(birth: String): Date? = try {
        SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }.parse(birth.take(10))
    } catch (e: ParseException) {
        null
    }

    /** The date of [birth]; today when it cannot be parsed. */
    fun parseBirthday(birth: String): Date = parseBirth(birth) ?: Date()

    /** Whole years from [birthday] to today. */
    fun getAge(birthday: Date): Int {
        val now = Calendar.getInstance()
        val birth = Calendar.getInstance().apply { time = birthday }
        var age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) ||
            (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) &&
                now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))
        ) age--
        return age
    }

    fun calculateAge(birthday: Date): Int = getAge(birthday)
}
