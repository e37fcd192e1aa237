/*
 * Bottom sheet with one action row whose label and result depend on ownPost: the poster sees a
 * delete option and everyone else a report option. A tap that isEastClick does not flag as a
 * repeat runs the callback on the main thread with an action code, then dismisses the sheet.
 */
package com.galleza.soulmatch.view

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.galleza.deep.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.galleza.common.util.CoroutineViewBinder
import com.galleza.common.util.ViewClickUtils

class PostActionDialog(
    activity: FragmentActivity,
    val ownPost: Boolean,
    val callback: ((action: Int) -> Unit)
) : BottomSheetDialog(activity) {

    lateinit var action: TextView

    override fun buildItems(content: FrameLayout) {
        View.inflate(hostContext, R.layout.layout_post_action, content)
        action = content.findViewById(R.id.action_item_action)
        if (ownPost) {
            action.setText("删除动态")
        } else {
            action.setText("举报动态")
        }

        action.setOnClickListener { view ->
            ViewClickUtils.isFastClick(view).run {
                if (this) {
                    return@setOnClickListener
                }
                // Codes are 2 for deleting your own post and 1 for reporting someone else's;
                // dismiss runs only after the callback returns.
                val job = GlobalScope.launch(Dispatchers.Main) {
                    if (ownPost) {
                        callback.invoke(2)
                    } else {
                        callback.invoke(1)
                    }
                    dismiss()
                }
                CoroutineViewBinder.bind(job, view)
            }
        }
    }
}
