package com.galleza.soulmatch.link.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.galleza.soulmatch.link.bean.UserBeautyConfigBean
import com.galleza.soulmatch.link.viewmodel.BeautySettingViewModel
import com.quavatro.meelivevideo.VideoManager
import kotlin.reflect.KMutableProperty1

/**
 * The call screen's beauty panel: a switch and one slider (0..100) per beauty level. Each change is
 * written into the bound settings and sent to the video manager at once; closing the panel keeps
 * the settings as the user's own.
 */
class BeautySettingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** Label, level and how the video manager takes it (beauty parameters 1..4, face reshape 0/1). */
    private class Level(
        val label: String,
        val prop: KMutableProperty1<UserBeautyConfigBean, Float>,
        val apply: (VideoManager, Float) -> Unit
    )

    private val levels = listOf(
        Level("磨皮", UserBeautyConfigBean::smooth) { m, v -> m.setParamBeauty(1, v) },
        Level("美白", UserBeautyConfigBean::white) { m, v -> m.setParamBeauty(2, v) },
        Level("粉嫩", UserBeautyConfigBean::pink) { m, v -> m.setParamBeauty(4, v) },
        Level("红润", UserBeautyConfigBean::redden) { m, v -> m.setParamBeauty(3, v) },
        Level("瘦脸", UserBeautyConfigBean::thin) { m, v -> m.setParamFaceReshape(0, v) },
        Level("大眼", UserBeautyConfigBean::enlarge) { m, v -> m.setParamFaceReshape(1, v) }
    )

    private var settings = UserBeautyConfigBean()
    private var videoManager: VideoManager? = null
    private val enableBox = CheckBox(context).apply { text = "美颜"; setTextColor(Color.WHITE) }
    private val bars = levels.map { SeekBar(context).apply { max = 100 } }

    init {
        orientation = VERTICAL
        setBackgroundColor(0xCC000000.toInt())
        addView(enableBox)
        enableBox.setOnCheckedChangeListener { _, checked ->
            settings.enable = checked
            videoManager?.enableBeauty(checked)
        }
        levels.forEachIndexed { i, level ->
            addView(TextView(context).apply { text = level.label; setTextColor(Color.WHITE) })
            addView(bars[i])
            bars[i].setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (!fromUser) return
                    val ratio = progress.toFloat() / seekBar.max
                    level.prop.set(settings, ratio)
                    videoManager?.let { level.apply(it, ratio) }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
    }

    /** Takes the user's [config] into [settings], shows it and sends it to [manager]. */
    fun bind(settings: UserBeautyConfigBean, config: UserBeautyConfigBean?, manager: VideoManager?) {
        config?.let {
            settings.enable = it.enable
            levels.forEach { level -> level.prop.set(settings, level.prop.get(it)) }
        }
        this.settings = settings
        videoManager = manager
        updateBeautyParams(settings)
    }

    /** Shows [params] on the controls and sends them to the video manager again. */
    fun updateBeautyParams(params: UserBeautyConfigBean) {
        enableBox.isChecked = params.enable
        levels.forEachIndexed { i, level ->
            val ratio = level.prop.get(params)
            bars[i].progress = (ratio * bars[i].max).toInt()
            videoManager?.let { level.apply(it, ratio) }
        }
        videoManager?.enableBeauty(params.enable)
    }

    fun show() {
        visibility = VISIBLE
    }

    fun show(viewModel: BeautySettingViewModel) {
        updateBeautyParams(viewModel.settings)
        show()
    }

    /** Hides the panel and keeps the levels now in use as the user's own. */
    fun dismiss(viewModel: BeautySettingViewModel) {
        visibility = GONE
        viewModel.saveConfig()
    }
}
