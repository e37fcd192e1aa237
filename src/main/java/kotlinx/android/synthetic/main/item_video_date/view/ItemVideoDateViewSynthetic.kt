package kotlinx.android.synthetic.main.item_video_date.view

import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.galleza.deep.R

// Views of layout/item_video_date.xml on a View, as kotlin-android-extensions generated them.
val View.videoDateCover: SimpleDraweeView get() = findViewById(R.id.videoDateCover)
val View.videoDateName: TextView get() = findViewById(R.id.videoDateName)
val View.videoDateInfo: TextView get() = findViewById(R.id.videoDateInfo)
val View.videoDateStartLink: TextView get() = findViewById(R.id.videoDateStartLink)
