package kotlinx.android.synthetic.main.item_red_package_draw.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galleza.deep.R
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView

// Views of layout/item_red_package_draw.xml on a View, as kotlin-android-extensions generated them.
val View.redPackageItemAvatar: SafetySimpleDraweeView get() = findViewById(R.id.redPackageItemAvatar)
val View.redPackageItemName: TextView get() = findViewById(R.id.redPackageItemName)
val View.redPackageItemTime: TextView get() = findViewById(R.id.redPackageItemTime)
val View.redPackageItemGold: TextView get() = findViewById(R.id.redPackageItemGold)
val View.redPackageItemBest: TextView get() = findViewById(R.id.redPackageItemBest)
val View.redPackageItemBestImg: ImageView get() = findViewById(R.id.redPackageItemBestImg)
