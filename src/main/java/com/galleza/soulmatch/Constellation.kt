package com.galleza.soulmatch

import java.util.Calendar

private val constellationNames = arrayOf(
    "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"
)

/** First day of each month's second sign (Jan 20 Aquarius, Feb 19 Pisces, ...). */
private val constellationStartDays = intArrayOf(20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22)

/** The star sign of the day [birth]. */
fun constellationOf(birth: Calendar): String {
    val month = birth.get(Calendar.MONTH)
    val index = if (birth.get(Calendar.DAY_OF_MONTH) < constellationStartDays[month]) month else (month + 1) % 12
    return constellationNames[index]
}
