/*
 * Holds one recommended-user row in a RecyclerView. bind copies the user's id, gender, token and
 * expr into fields and fills the ItemRecommendView. The click listener, set once in init, reads
 * those fields on each tap. A tap with gender 0 opens UserInfoActivity with a MiddleGroundParam
 * built from the fields and the current adapter position. Any other gender opens
 * IMMessageListActivity and reports the same parameters on the IO dispatcher.
 */
package com.galleza.soulmatch.adapter

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.util.CoroutineViewBinder
import com.galleza.common.util.LifeOwner
import base.framework.core.report.MiddleGroundReporter
import com.galleza.common.util.ViewClickUtils as ClickGuard
import com.galleza.soulmatch.IMMessageListActivity
import com.galleza.soulmatch.MiddleGroundParam
import com.galleza.soulmatch.UserInfoActivity
import com.galleza.soulmatch.model.UserRecommendBean
import com.galleza.soulmatch.util.stripLineBreaks
import com.galleza.soulmatch.view.ItemRecommendView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DiscoverItemHolder(private val recommendView: ItemRecommendView) :
    RecyclerView.ViewHolder(recommendView) {

    private val viewHelper = LifeOwner(itemView)

    /**
     * These fields stay at 0 or empty strings until bind runs, and a click before that uses those
     * defaults.
     */
    private var id = 0

    private var gender = 0

    private var token = ""

    private var expr = ""

    init {
            recommendView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View) {
                    // Repeat clicks, as judged by ClickGuard for this view, return before any
                    // coroutine is launched.
                    if(ClickGuard.isRepeatClick(view)){
                        return
                    }
                    val job = GlobalScope.launch(Dispatchers.Main) {
                        // The fields are read when the coroutine runs, so they reflect the latest
                        // bind and not the state when the listener was created in init.
                        if (gender == 0) {
                            UserInfoActivity.Builder(
                                itemView.context,
                                id,
                                param = MiddleGroundParam(
                                    "discRec",
                                    id.toString(),
                                    adapterPosition,
                                    token,
                                    expr
                                )
                            ).start()
                        }
                        else
                        {
                            // The chat screen starts before the report is launched, and any
                            // Exception from the report is caught, so opening the screen never
                            // depends on the report.
                            IMMessageListActivity.ActivityLauncher(itemView.context, id,from = "home_rec").start()
                            // adapterPosition is read here on Main, before the switch to the IO
                            // dispatcher.
                            val mdl = MiddleGroundParam(
                                "discRec",
                                id.toString(),
                                adapterPosition,
                                token,
                                expr
                            )
                            GlobalScope.launch(Dispatchers.IO) {
                                try {
                                    MiddleGroundReporter.report(
                                        mdl.sceneId,
                                        mdl.itemId,
                                        mdl.position,
                                        mdl.behaviorValue,
                                        mdl.token,
                                        mdl.expr
                                    )
                                } catch (e: Exception) {
                                    // report failures are ignored
                                }
                                GlobalScope.launch(Dispatchers.Main) {
                                }
                            }
                        }


                    }
                    // Only the outer Main job is passed to CoroutineViewBinder with the clicked
                    // view; the nested IO launch is a separate GlobalScope job.
                    CoroutineViewBinder.bind(job, view)
                }

            })
    }

    @SuppressLint("SetTextI18n")
    fun bind(user: UserRecommendBean) {
        // Runs before any field or view changes, so whatever viewHelper holds for the previous
        // user is cleared first.
        viewHelper.clear()
        id = user.id
        token = user.token
        expr = user.expr
        gender = user.gender
        recommendView.apply {
            setGender(user.gender)
            setAvatar(user.portrait, user.gender)
            setNick(user.nick.stripLineBreaks())
            setOnlineStatus(user.isOnline)
            setUserInfo(user.age, user.location)
            // The sign is set only for gender 0, the same value that sends clicks to
            // UserInfoActivity.
            if (user.gender == 0) {
                setSign(user.description)
            }
        }
    }
}
