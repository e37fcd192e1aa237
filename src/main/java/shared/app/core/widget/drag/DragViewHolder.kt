package shared.app.core.widget.drag

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row that can be picked up and dragged to another place in its list. */
open class DragViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
