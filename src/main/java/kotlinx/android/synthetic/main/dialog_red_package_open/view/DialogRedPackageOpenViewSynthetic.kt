/*
 * These getters extend View, not Activity. Each one searches the receiver and its descendants for
 * the id at every read, so it works on the dialog's inflated root and finds nothing on a view
 * outside that tree.
 */
package kotlinx.android.synthetic.main.dialog_red_package_open.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galleza.deep.R
import com.opensource.svgaplayer.SVGAImageView
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView

// Views of layout/dialog_red_package_open.xml on a View, as kotlin-android-extensions generated them.
val View.redPackageOpenBg: View get() = findViewById(R.id.redPackageOpenBg)
val View.redPackageOpenLayout: FrameLayout get() = findViewById(R.id.redPackageOpenLayout)
val View.redPackageOpenTop: LinearLayout get() = findViewById(R.id.redPackageOpenTop)
val View.redPackageOpenAvatar: SafetySimpleDraweeView get() = findViewById(R.id.redPackageOpenAvatar)
val View.redPackageOpenInfo: TextView get() = findViewById(R.id.redPackageOpenInfo)
val View.redPackageOpenContent: TextView get() = findViewById(R.id.redPackageOpenContent)
val View.redPackageOpenGold: TextView get() = findViewById(R.id.redPackageOpenGold)
val View.redPackageOpenInfoContent: TextView get() = findViewById(R.id.redPackageOpenInfoContent)
/**
 * Typed as an SVGA player view, so the layout must hold that class under this id or the read fails
 * to cast.
 */
val View.redPackageOpenOpen: SVGAImageView get() = findViewById(R.id.redPackageOpenOpen)
val View.redPackageOpenBottom: LinearLayout get() = findViewById(R.id.redPackageOpenBottom)
val View.redPackageOpenDetail: TextView get() = findViewById(R.id.redPackageOpenDetail)
val View.redPackageOpenArrow: ImageView get() = findViewById(R.id.redPackageOpenArrow)
val View.close: ImageView get() = findViewById(R.id.close)
val View.redPackageDetailLayout: LinearLayout get() = findViewById(R.id.redPackageDetailLayout)
/**
 * This back extends View, unlike the Activity getters of the same name in the activity packages.
 */
val View.back: ImageView get() = findViewById(R.id.back)
val View.redPackageInfoLayout: LinearLayout get() = findViewById(R.id.redPackageInfoLayout)
/**
 * redPackageAvatar and redPackageOpenAvatar are separate ids of the same type. Swapping one for
 * the other still compiles but reads the other view.
 */
val View.redPackageAvatar: SafetySimpleDraweeView get() = findViewById(R.id.redPackageAvatar)
val View.redPackageTitle: TextView get() = findViewById(R.id.redPackageTitle)
val View.redPackageContent: TextView get() = findViewById(R.id.redPackageContent)
val View.redPackageGold: TextView get() = findViewById(R.id.redPackageGold)
val View.redPackageGoldUnit: TextView get() = findViewById(R.id.redPackageGoldUnit)
val View.redPackageAccount: TextView get() = findViewById(R.id.redPackageAccount)
val View.redPackageArrow: ImageView get() = findViewById(R.id.redPackageArrow)
val View.redPackageInfo: TextView get() = findViewById(R.id.redPackageInfo)
val View.redPackageTip: TextView get() = findViewById(R.id.redPackageTip)
/**
 * Each read repeats the lookup, so binding code that touches it once per item searches the tree on
 * every call.
 */
val View.redPackageRecord: RecyclerView get() = findViewById(R.id.redPackageRecord)
