/*
 * Watches the group chat input field. While the text is non-blank it shows an enabled send button
 * in place of the album button. It caps input at 140 characters and runs an emotion search when
 * the trimmed text has one to five characters. A single typed @ calls onAtInput and, 300 ms later,
 * opens a member picker whose choice replaces that @ through insertAtUser. All views are found on
 * the activity by id.
 */
package com.galleza.soulmatch

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.galleza.soulmatch.view.GroupChatMemberListDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.galleza.common.util.ToastUtils

class GroupChatTextWatcher(private val activity: GroupChatActivity) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        // The first else belongs to the inner if and the last else to the outer one, so null text
        // only disables the send button and leaves visibility unchanged, while blank text also
        // hides that button and shows the album button.
        if (s != null) if (s.isBlank()) {
            activity.findViewById<TextView>(R.id.groupChatSubmit).visibility = View.GONE
            activity.findViewById<ImageView>(R.id.groupChatAlbum).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.groupChatSubmit).isEnabled = false
        } else {
            activity.findViewById<TextView>(R.id.groupChatSubmit).isEnabled = true
            activity.findViewById<TextView>(R.id.groupChatSubmit).visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.groupChatAlbum).visibility = View.GONE
            val maxTextLength = 140
            val length = s.length
            // Removing the listener around delete stops the truncation from calling this method
            // again; for example, 145 characters become 140.
            if (length > maxTextLength) {
                activity.findViewById<AppCompatEditText>(R.id.groupChatText)
                    .removeTextChangedListener(this)
                ToastUtils.show("最多输入${maxTextLength}个字符")
                s.delete(maxTextLength, length)
                activity.findViewById<AppCompatEditText>(R.id.groupChatText)
                    .addTextChangedListener(this)
            }
        } else {
            activity.findViewById<TextView>(R.id.groupChatSubmit).isEnabled = false
        }
        activity.findViewById<AppCompatEditText>(R.id.groupChatText).text.toString().trim { it <= ' ' }.apply {
            if (TextUtils.isEmpty(this)) {
                GroupChatActivity.getEmotionSearchAdapter(activity)
                    .setData(mutableListOf())
                activity.findViewById<RecyclerView>(R.id.groupChatEmotionList).visibility = View.GONE
            } else {
                GroupChatActivity.getEmotionSearchPresenter(activity)?.let {
                    // Longer text skips the search and leaves the current emotion list as it is.
                    if (this.length <= 5) it.search(this)
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // 文本发送“@”就打开群成员列表
        if (count == 1 && s?.slice(start..start).toString() == "@") {
            GroupChatActivity.onAtInput(activity)
            activity.lifecycleScope.launch(Dispatchers.Main) {
                delay(300)
                // The picker opens 300 ms after the keystroke, so the activity may have closed by
                // then.
                if (activity.isFinishing || activity.isDestroyed) return@launch
                GroupChatMemberListDialog(activity) { user ->
                    activity.findViewById<AppCompatEditText>(R.id.groupChatText).text?.apply {
                        // The typed @ at its original start is deleted only while the text still
                        // reaches that index, which keeps delete in bounds.
                        if (length > start) {
                            delete(start, start + 1)
                            GroupChatActivity.insertAtUser(activity, user)
                        }
                    }
                }.show()
            }
        }
    }

}
