/*
 * Watches the family group chat input field. Typing a single @ opens a member picker, and the
 * chosen member replaces that @ with a mention. Each edit also toggles the send button, caps the
 * text at 140 characters and runs an emotion search on short input. Views are found on
 * FamilyGroupChatActivity by id and through its static helpers, so this watcher must be attached
 * to that activity's groupChatText field.
 */
package com.galleza.soulmatch

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.galleza.soulmatch.view.FamilyGroupChatMemberListDialog
import com.galleza.common.util.ToastUtils as ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FamilyGroupChatTextWatcher(private val activity: FamilyGroupChatActivity) : TextWatcher {
    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        // Because of count == 1, only a single typed character counts, so pasting text that
        // contains @ does not open the picker.
        if (count == 1 && text?.substring(start until start + 1) == "@") {
            // 检测到输入@符号后打开群成员列表
            FamilyGroupChatActivity.hideEmotionPanel(activity)
            activity.lifecycleScope.launch(Dispatchers.Main) {
                delay(100)
                // The dialog opens 100 ms later, so the activity is checked again to avoid showing
                // it over one that is finishing or destroyed.
                if (activity.isFinishing || activity.isDestroyed) {
                    return@launch
                }
                FamilyGroupChatMemberListDialog(
                    activity,
                    activity.groupInfo.familyId
                ) { user ->
                    activity.findViewById<AppCompatEditText>(R.id.groupChatText).apply {
                        val editable = this.text
                        // start is the @ position from the original callback, and the length check
                        // keeps delete in bounds if the text got shorter before a member was
                        // picked.
                        if (editable != null && editable.length > start) {
                            editable.delete(start, start + 1)
                            FamilyGroupChatActivity.insertMention(activity, user)
                        }
                    }
                }.show()
            }
        }
    }

    override fun afterTextChanged(textEditable: Editable?) {
        if (textEditable == null) {
            activity.findViewById<TextView>(R.id.groupChatSubmit).isEnabled = false
        } else if (textEditable.isBlank()) {
            activity.findViewById<TextView>(R.id.groupChatSubmit).isEnabled = false
        } else {
            activity.findViewById<TextView>(R.id.groupChatSubmit).isEnabled = true
            val len = textEditable.length
            if (len > 140) {
                // The listener is detached while trimming so that delete does not call
                // afterTextChanged again; for example, 150 characters lose indexes 140 to 149.
                activity.findViewById<AppCompatEditText>(R.id.groupChatText).removeTextChangedListener(this)
                ToastUtil.show("最多输入140个字符")
                textEditable.delete(140, len)
                activity.findViewById<AppCompatEditText>(R.id.groupChatText).addTextChangedListener(this)
            }
        }
        // The trim drops every character up to and including space, so control characters count as
        // blank too.
        val textString: String = activity.findViewById<AppCompatEditText>(R.id.groupChatText).text.toString().trim { it <= ' ' }
        if (textString.isEmpty()) {
            // Empty or whitespace-only input clears and hides the emotion suggestions and returns
            // before any search.
            FamilyGroupChatActivity.getEmotionAdapter(activity).setData(ArrayList())
            activity.findViewById<RecyclerView>(R.id.groupChatEmotionList).visibility = View.GONE
            return
        }

        FamilyGroupChatActivity.getEmotionPresenter(activity)?.let {
            if (textString.length > 5) {
                // 目前仅提供匹配5组文字,超出不执行搜索
                return
            }
            it.search(textString)
        }
    }
}
