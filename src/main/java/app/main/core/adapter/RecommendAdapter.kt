package app.main.core.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galleza.soulmatch.adapter.DiscoverItemHolder
import com.galleza.soulmatch.model.UserRecommendBean
import com.galleza.soulmatch.view.ItemRecommendView

/** The discover list's rows: one [DiscoverItemHolder] over an [ItemRecommendView] a user. */
class RecommendAdapter : RecyclerView.Adapter<DiscoverItemHolder>() {
    private val items = mutableListOf<UserRecommendBean>()

    fun getItems(): List<UserRecommendBean> = items.toList()

    /**
     * Replaces the rows with [list] when [force], else appends it; an empty [list] leaves the rows when [skipEmpty].
     * Returns whether the list is empty afterwards.
     */
    fun updateItems(list: List<UserRecommendBean>, force: Boolean, skipEmpty: Boolean): Boolean {
        if (list.isEmpty() && skipEmpty) return items.isEmpty()
        if (force) items.clear()
        items.addAll(list)
        notifyDataSetChanged()
        return items.isEmpty()
    }

    fun subItems(from: Int, toExclusive: Int): List<UserRecommendBean> = items.subList(from, toExclusive)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DiscoverItemHolder(
        ItemRecommendView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    )

    override fun onBindViewHolder(holder: DiscoverItemHolder, position: Int) = holder.bind(items[position])
}
