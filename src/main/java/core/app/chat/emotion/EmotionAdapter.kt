/*
 * Shows each sticker entry as a square picture cell and passes a tapped entry, with its view, to
 * the one listener set. setData replaces the list in place and redraws every row.
 */
package core.app.chat.emotion

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galleza.soulmatch.bean.IMEmotionContent
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView

/** The stickers the typed text found; a tap hands one to the listener. */
class EmotionAdapter(private val list: ArrayList<IMEmotionContent>) : RecyclerView.Adapter<EmotionAdapter.Holder>() {
    interface OnItemClickListener {
        fun onItemClick(view: View, imEmotionItemModel: IMEmotionContent)
    }

    class Holder(val image: SafetySimpleDraweeView) : RecyclerView.ViewHolder(image)

    private var listener: OnItemClickListener? = null

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Null clears the caller-given list in place, so the grid goes empty.
     */
    fun setData(data: List<IMEmotionContent>?) {
        list.clear()
        data?.let { list.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // 64 dp in pixels; for example, density 3.0 gives 192 px a side.
        val size = (parent.resources.displayMetrics.density * 64).toInt()
        return Holder(SafetySimpleDraweeView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(size, size) })
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        holder.image.setImageURI(item.url)
        // The listener is read at tap time; with none set, taps do nothing.
        holder.image.setOnClickListener { listener?.onItemClick(it, item) }
    }
}
