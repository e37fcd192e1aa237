package kotlinx.android.synthetic.main.fragment_group_chat_member

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.galleza.deep.R

// Views of layout/fragment_group_chat_member.xml on a Fragment's view, as kotlin-android-extensions generated them.
val Fragment.groupChatRecyclerview: RecyclerView get() = requireView().findViewById(R.id.groupChatRecyclerview)
val Fragment.groupChatEmptyView: TextView get() = requireView().findViewById(R.id.groupChatEmptyView)
