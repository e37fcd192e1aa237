/*
 * A PagerAdapter that keeps its own copy of the banner items and builds each page's view through
 * createView. The page's view is also the pager's key object for that page. A tap on a page is
 * reported through the optional listener. Every data change rebuilds all pages.
 */
package lib.core.base.common.ui.banner;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** The pages of a banner, one item a page; a tap on a page tells the listener its view and position. */
public abstract class BannerAdapter<T> extends PagerAdapter {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final List<T> data = new ArrayList<>();
    private OnItemClickListener listener;

    public List<T> getData() {
        // This is the adapter's live list, so changes made through it skip notifyDataSetChanged.
        return data;
    }

    public void setData(List<T> list) {
        data.clear();
        // A null list leaves the banner empty.
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** The item a pager position shows. */
    public int getRealPosition(int position) {
        // For example, with three items, position 7 maps to item 1. An empty list maps to 0.
        return data.isEmpty() ? 0 : position % data.size();
    }

    /** The view of [item], not yet added. */
    protected abstract View createView(ViewGroup container, T item);

    @Override
    public int getCount() {
        return data.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = createView(container, data.get(getRealPosition(position)));
        view.setOnClickListener(v -> {
            // The listener gets the pager position, not getRealPosition's item index.
            if (listener != null) listener.onItemClick(v, position);
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The object returned by instantiateItem is the page view itself.
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page after notifyDataSetChanged, so
        // new data always shows.
        return POSITION_NONE;
    }
}
