package app.core.common.message

import com.galleza.soulmatch.view_holder.IMMessageViewHolder

/** The holder class that shows messages of [type] (negative: received ones). */
class MessageActionEntry(val type: Int, val holder: Class<out IMMessageViewHolder>)
