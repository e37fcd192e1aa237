/*
 * Shows the home banner carousel on top of BaseBannerView, and sizes each slide to the screen
 * width minus 30dp, with the height taken from ratio. Empty data hides the view. Tapping a slide
 * with a non-blank jump URL opens that URL and sends a click event. Each page selection sends a
 * show event. The type field decides whether these events are sent as news-banner or dy-banner
 * records.
 */
package com.galleza.soulmatch.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.galleza.deep.R
import com.galleza.soulmatch.RouterComponent
import com.galleza.soulmatch.bean.BannerContent
import com.quavatro.ingkee.base.ui.banner.BaseBannerView
import com.quavatro.ingkee.base.utils.android.AndroidUnit
import com.quavatro.ingkee.mechanism.track.Trackers
import com.quavatro.ingkee.mechanism.track.codegen.TrackBannerDyClick
import com.quavatro.ingkee.mechanism.track.codegen.TrackBannerDyShow
import com.quavatro.ingkee.mechanism.track.codegen.TrackBannerInfoClick
import com.quavatro.ingkee.mechanism.track.codegen.TrackBannerInfoShow

import lib.app.main.banner.HomeBannerAdapter
import com.galleza.common.util.UserManager
import lib.core.base.common.ui.banner.BannerAdapter

class HomeBannerView : BaseBannerView<BannerContent> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Chooses the tracking events: "news" and "dy" each map to their own click and show classes,
     * and any other value makes trackClick and trackShow send nothing.
     */
    var type = ""
    /**
     * Width divided by this gives the slide height; for example, a 1080px screen at density 3
     * gives 1080 - 90 = 990px of width and 990 / 4.31 = 229px of height.
     */
    var ratio = 4.31f

    private fun getReallyWidth(): Int {
        return (resources.displayMetrics.widthPixels - AndroidUnit.DP.toPx(30f)).toInt()
    }

    /**
     * A null or empty list hides the whole banner and never reaches the base class, so no adapter
     * data is set for it.
     */
    override fun setData(dataList: MutableList<BannerContent>?) {
        if (dataList == null || dataList.isEmpty()) {
            visibility = View.GONE
            return
        }
        super.setData(dataList)
    }

    override fun getLayoutId(): Int {
        return R.layout.home_head_banner
    }

    /**
     * Slides with no item or a blank jmp_url are ignored, so they neither navigate nor send a
     * click event; the host context must be a FragmentActivity for the cast used in routing.
     */
    override fun onItemClick(clickView: View, position: Int) {
        if (mAdapter.getData().get(position) == null ||
            mAdapter.getData().get(position).jmp_url.isBlank()
        ) {
            return
        }
        RouterComponent.openUrl(context as FragmentActivity, mAdapter.getData().get(position).jmp_url, false)
        mAdapter.getData().get(position).id.let(this::trackClick)
    }

    /**
     * The adapter receives the computed width and height at creation, so the height reflects
     * whatever ratio holds at that moment.
     */
    override fun createAdapter(): BannerAdapter<BannerContent> {
        return HomeBannerAdapter(
            (context as Activity), getReallyWidth(), reallyHeight
        )
    }

    override fun getReallyHeight(): Int {
        return (getReallyWidth() / ratio).toInt()
    }

    fun trackClick(id: Int) {
        when (type) {
            "news" -> {
                val trackClick = TrackBannerInfoClick()
                trackClick.uid = UserManager.ins().getUid().toString() + ""
                trackClick.eve_id = id.toString() + ""
                Trackers.sendTrackData(trackClick)
            }
            "dy" -> {
                val trackClick = TrackBannerDyClick()
                trackClick.uid = UserManager.ins().getUid().toString() + ""
                trackClick.eve_id = id.toString() + ""
                Trackers.sendTrackData(trackClick)
            }
            else -> {
            }
        }
    }

    fun trackShow(id: Int) {
        when (type) {
            "news" -> {
                val trackShow = TrackBannerInfoShow()
                trackShow.uid = UserManager.ins().getUid().toString() + ""
                trackShow.eve_id = id.toString() + ""
                Trackers.sendTrackData(trackShow)
            }
            "dy" -> {
                val trackShow = TrackBannerDyShow()
                trackShow.uid = UserManager.ins().getUid().toString() + ""
                trackShow.eve_id = id.toString() + ""
                Trackers.sendTrackData(trackShow)
            }
            else -> {
            }
        }
    }

    /**
     * Pager positions are mapped to data indexes through getRealPosition before the show event is
     * sent; any exception from the lookup or the send is printed and swallowed, so a tracking
     * failure never interrupts paging.
     */
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        try {
            trackShow(mAdapter.getData().get(mAdapter.getRealPosition(position)).id)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
