/*
 * Binds one liked-card row: the like count, the card picture, a time text formatted from the
 * current time and the bean's timestamp, and the liker's medal, avatar and nickname. Tapping the
 * row passes the liker's id to onUserClick. Tapping the card picture passes the signed-in user's
 * id from UserManager, together with the card id, to onCardClick. A tap is dropped when
 * ViewClickUtils flags it as a fast click. Otherwise the callback runs in a coroutine on the main
 * dispatcher, bound to the tapped view.
 */
package com.galleza.soulmatch

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galleza.soulmatch.bean.CardLikeBean
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.galleza.common.util.bindToView as breakByView
import lib.core.base.component.time.TimeUtils
import com.galleza.common.util.UserManager
import com.galleza.common.util.ViewClickUtils

class LikedListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindData(cardBean: CardLikeBean,
                 onUserClick: ((uid: Int) -> Unit)?,
                 onCardClick: ((uid: Int, cardId: Int) -> Unit)?) {
        itemView.apply {
            findViewById<TextView>(R.id.likedListLikedNum).text = cardBean.cardLikeNum.toString()
            findViewById<SafetySimpleDraweeView>(R.id.likedListImg).setImageURI(cardBean.cardPic)
            findViewById<TextView>(R.id.likedListTime).text = TimeUtils.format(System.currentTimeMillis(), cardBean.timestamp)

            val likeBean = cardBean.user
            findViewById<MedalView>(R.id.likedListMedalView).setUser(likeBean)
            findViewById<SafetySimpleDraweeView>(R.id.likedListAvatar).setImageURI(likeBean.portrait)
            findViewById<TextView>(R.id.likedListName).text = likeBean.nick

            // The whole row is the target for user clicks; the picture sets its own listener, so
            // taps on it go to onCardClick instead.
            setOnClickListener {
                if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
                GlobalScope.launch(Dispatchers.Main) {
                    onUserClick?.invoke(likeBean.id)
                }.breakByView(it)
            }
            findViewById<SafetySimpleDraweeView>(R.id.likedListImg).setOnClickListener {
                if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
                GlobalScope.launch(Dispatchers.Main) {
                    // Passes the signed-in user's id, not the liker's id from cardBean.user.
                    onCardClick?.invoke(UserManager.ins().userId, cardBean.cardId)
                }.breakByView(it)
            }
        }
    }
}
