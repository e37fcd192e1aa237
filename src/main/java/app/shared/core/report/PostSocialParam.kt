package app.shared.core.report

import com.galleza.common.util.UserManager

/** How a post was reached, as its position report names it: the reader's own post or another user's. */
object PostSocialParam {
    fun comeFrom(uid: Int): String = if (uid == UserManager.ins().uid) "self" else "other"
}
