package infra.feature.core.beauty

import android.os.Build

/** Whether the beauty filter can run: it needs OpenGL ES 2 texture processing (Android 5 and later). */
object BeautyChecker {
    fun isBeautyEnabled(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
}
