/*
 * Activity getters that repeat findViewById on each access. Keeping the result in a local avoids
 * repeated lookups in loops or binds.
 */
package kotlinx.android.synthetic.main.activity_user_watch_me

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galleza.deep.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

// Views of layout/activity_user_watch_me.xml on an Activity, as kotlin-android-extensions generated them.
val Activity.titleGuideline: View get() = findViewById(R.id.titleGuideline)
/**
 * back is also declared in three other packages here. The chosen import picks the getter, and each
 * one looks up R.id.back.
 */
val Activity.back: ImageView get() = findViewById(R.id.back)
val Activity.watchMeUserRefreshLayout: SmartRefreshLayout get() = findViewById(R.id.watchMeUserRefreshLayout)
val Activity.watchMeUserRecyclerView: RecyclerView get() = findViewById(R.id.watchMeUserRecyclerView)
val Activity.watchMeEmptyView: TextView get() = findViewById(R.id.watchMeEmptyView)
val Activity.watchMeErrorView: LinearLayout get() = findViewById(R.id.watchMeErrorView)
val Activity.btnUnlock: TextView get() = findViewById(R.id.btnUnlock)
