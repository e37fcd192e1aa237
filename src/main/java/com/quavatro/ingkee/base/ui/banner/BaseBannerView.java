package com.quavatro.ingkee.base.ui.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.galleza.deep.R;

import java.util.List;

import lib.core.base.common.ui.banner.BannerAdapter;

/**
 * A paged banner: the pager (id bannerPager) of {@link #getLayoutId()} shows {@link #createAdapter()}'s pages, one
 * item a page, and turns to the next every few seconds while playing. The pager is made on the first data, so a
 * subclass's fields are set by then.
 */
public abstract class BaseBannerView<T> extends FrameLayout {
    private static final long INTERVAL = 3000;

    protected BannerAdapter<T> mAdapter;
    private ViewPager pager;
    private boolean playing;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (!playing || pager == null || mAdapter.getCount() < 2) return;
            pager.setCurrentItem((pager.getCurrentItem() + 1) % mAdapter.getCount());
            postDelayed(this, INTERVAL);
        }
    };

    public BaseBannerView(Context context) {
        super(context);
    }

    public BaseBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract int getLayoutId();

    public abstract BannerAdapter<T> createAdapter();

    public void onItemClick(View clickView, int position) {
    }

    public void onPageSelected(int position) {
    }

    public int getReallyHeight() {
        return getHeight();
    }

    /** Shows [dataList] from its first item. */
    public void setData(List<T> dataList) {
        if (pager == null) {
            inflate(getContext(), getLayoutId(), this);
            pager = findViewById(R.id.bannerPager);
            mAdapter = createAdapter();
            mAdapter.setOnItemClickListener(this::onItemClick);
            pager.setAdapter(mAdapter);
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    BaseBannerView.this.onPageSelected(position);
                }
            });
        }
        setVisibility(VISIBLE);
        mAdapter.setData(dataList);
        pager.setCurrentItem(0, false);
        if (mAdapter.getCount() > 0) onPageSelected(0);
        if (playing) {
            removeCallbacks(turn);
            postDelayed(turn, INTERVAL);
        }
    }

    public void startAutoPlay() {
        stopAutoPlay();
        playing = true;
        postDelayed(turn, INTERVAL);
    }

    public void stopAutoPlay() {
        playing = false;
        removeCallbacks(turn);
    }
}
