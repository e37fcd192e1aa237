// Stand-in: the kpswitch library's panel layout (not served): a RelativeLayout that keeps the flag the app sets.
package cn.dreamtobe.kpswitch.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

class KPSwitchPanelRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {
    var ignoreRecommendHeight = false
        private set

    fun setIgnoreRecommendHeight(ignore: Boolean) {
        ignoreRecommendHeight = ignore
    }
}
