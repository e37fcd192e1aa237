/*
 * Builds one picture view per banner page for BannerAdapter, each sized to the fixed width and
 * height the adapter was given.
 */
package lib.app.main.banner

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.galleza.soulmatch.bean.BannerContent
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import lib.core.base.common.ui.banner.BannerAdapter

/** A home banner's pages: each banner's picture, [width] by [height] pixels. */
class HomeBannerAdapter(private val activity: Activity, private val width: Int, private val height: Int) :
    BannerAdapter<BannerContent>() {
    /**
     * BannerAdapter's instantiateItem calls this to get a new view for each page it adds.
     */
    override fun createView(container: ViewGroup, item: BannerContent): View =
        SafetySimpleDraweeView(activity).apply {
            layoutParams = ViewGroup.LayoutParams(width, height)
            // The content description holds the item's jmp_url, not text describing the picture.
            contentDescription = item.jmp_url
            setImageURI(item.image)
        }
}
