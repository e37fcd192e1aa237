package kotlinx.android.synthetic.main.default_loading_more.view

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.galleza.deep.R

// Views of layout/default_loading_more.xml on a View, as kotlin-android-extensions generated them.
val View.loadMoreProcess: ProgressBar get() = findViewById(R.id.loadMoreProcess)
val View.tvLoadMore: TextView get() = findViewById(R.id.tvLoadMore)
