package com.galleza.soulmatch

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.galleza.common.util.GlobalContext as AppResources
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.CoroutineViewBinder
import com.galleza.deep.R
import com.galleza.soulmatch.view.BottomSheetDialog
import com.quavatro.ingkee.common.plugin.model.UserModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Callers receive a code through action: 1 from the invite item, 2 from the profile item and 3
 * from the clear item. Each tap passes its code first and then dismisses the sheet.
 */
class MessageMoreActionDialog(activity: FragmentActivity, private val user: UserModel, val action: (Int) -> Unit) :
    BottomSheetDialog(activity) {

    /**
     * These lateinit views are assigned only in buildItems, so reading them before it runs throws.
     */
    private lateinit var inviteItem: TextView
    private lateinit var profileItem: TextView
    private lateinit var clearItem: TextView
    private lateinit var dividerLine:View

    /**
     * Inflates the layout into the given container and looks up each item there, so every id must
     * exist in that layout.
     */
    override fun buildItems(content: FrameLayout) {
        View.inflate(context, R.layout.layout_message_more_action, content)
        inviteItem = content.findViewById(R.id.action_item_invite)
        dividerLine = content.findViewById(R.id.action_vertical_line1)
        profileItem = content.findViewById(R.id.action_item_profile)
        clearItem = content.findViewById(R.id.action_item_clear)

        // When isAuthentication is true, the invite item and its divider are hidden together and
        // get no listener, so code 1 is never sent for such a user.
        when(user.isAuthentication){
            true ->{
                inviteItem.visibility = View.GONE
                dividerLine.visibility = View.GONE
            }
            false ->{
                inviteItem.setOnClickListener {
                    // A tap that isFastClick flags returns early, so no action is launched for it.
                    if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
                    // The launch runs on the main dispatcher, and the job is passed to bindToView
                    // together with the tapped view.
                    CoroutineViewBinder.bindToView(GlobalScope.launch(Dispatchers.Main) {
                        action(1)
                        dismiss()
                    }, it)
                }
            }
        }

        profileItem.setOnClickListener {
            if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
            CoroutineViewBinder.bindToView(GlobalScope.launch(Dispatchers.Main) {
                action(2)
                dismiss()
            }, it)
        }
        clearItem.setOnClickListener {
            if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
            CoroutineViewBinder.bindToView(GlobalScope.launch(Dispatchers.Main) {
                action(3)
                dismiss()
            }, it)
        }
        // Changes only the cancel button's label and text color.
        configCancelButton {
            it.text  = AppResources.getString(R.string.back)
            it.setTextColor(AppResources.getResources().getColor(R.color.soul_match_fort_color_333))
        }
    }

    /**
     * Adds nothing beyond the base behavior.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
