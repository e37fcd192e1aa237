package kotlinx.android.synthetic.main.fragment_video_date

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.galleza.deep.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

// Views of layout/fragment_video_date.xml on a Fragment's view, as kotlin-android-extensions generated them.
val Fragment.videoDateFilter: TextView get() = requireView().findViewById(R.id.videoDateFilter)
val Fragment.videoDateSetting: TextView get() = requireView().findViewById(R.id.videoDateSetting)
val Fragment.videoDateSmartRefreshLayout: SmartRefreshLayout
    get() = requireView().findViewById(R.id.videoDateSmartRefreshLayout)
val Fragment.videoDateRecyclerView: RecyclerView get() = requireView().findViewById(R.id.videoDateRecyclerView)
val Fragment.videoDateEmptyView: TextView get() = requireView().findViewById(R.id.videoDateEmptyView)
val Fragment.videoDatePrepare: LinearLayout get() = requireView().findViewById(R.id.videoDatePrepare)
val Fragment.videoDateDateImage: ImageView get() = requireView().findViewById(R.id.videoDateDateImage)
val Fragment.videoDateDateText: TextView get() = requireView().findViewById(R.id.videoDateDateText)
