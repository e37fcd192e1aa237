/*
 * Typed findViewById getters for the video-date detail activity. Nothing is cached, so every read
 * walks the view tree again.
 */
package kotlinx.android.synthetic.main.activity_video_date_detail

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import com.facebook.drawee.view.SimpleDraweeView
import com.galleza.deep.R
import com.galleza.soulmatch.custom.TextureRenderView
import com.galleza.soulmatch.view.BarrageView

// Views of layout/activity_video_date_detail.xml on an Activity, as kotlin-android-extensions generated them.
val Activity.videoDateDetailRootView: FrameLayout get() = findViewById(R.id.videoDateDetailRootView)
/**
 * Typed as the app's texture render view. The read casts, so the layout must hold that class under
 * this id.
 */
val Activity.videoDateDetailVideo: TextureRenderView get() = findViewById(R.id.videoDateDetailVideo)
val Activity.videoDateDetailCover: SimpleDraweeView get() = findViewById(R.id.videoDateDetailCover)
val Activity.videoDateDetailStatus: ImageView get() = findViewById(R.id.videoDateDetailStatus)
/**
 * titleGuideline here is a Guideline, while the watch-me package types the same name as View. The
 * import decides which type a caller gets.
 */
val Activity.titleGuideline: Guideline get() = findViewById(R.id.titleGuideline)
val Activity.back: ImageView get() = findViewById(R.id.back)
val Activity.videoDateDetailBarrageView: BarrageView get() = findViewById(R.id.videoDateDetailBarrageView)
val Activity.videoDateAvatar: SimpleDraweeView get() = findViewById(R.id.videoDateAvatar)
val Activity.videoDateName: TextView get() = findViewById(R.id.videoDateName)
val Activity.videoDateInfo: TextView get() = findViewById(R.id.videoDateInfo)
val Activity.videoDatePrice: TextView get() = findViewById(R.id.videoDatePrice)
val Activity.videoDateStartLink: TextView get() = findViewById(R.id.videoDateStartLink)
