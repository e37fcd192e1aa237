package kotlinx.android.synthetic.main.item_group_chat_member.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galleza.deep.R
import com.galleza.soulmatch.MedalView
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView

// Views of layout/item_group_chat_member.xml on a View, as kotlin-android-extensions generated them.
val View.groupChatAvatar: SafetySimpleDraweeView get() = findViewById(R.id.groupChatAvatar)
val View.groupChatName: TextView get() = findViewById(R.id.groupChatName)
val View.groupChatMedal: MedalView get() = findViewById(R.id.groupChatMedal)
val View.groupChatGenderAndAge: LinearLayout get() = findViewById(R.id.groupChatGenderAndAge)
val View.groupChatGender: ImageView get() = findViewById(R.id.groupChatGender)
val View.groupChatAge: TextView get() = findViewById(R.id.groupChatAge)
val View.groupChatSelf: TextView get() = findViewById(R.id.groupChatSelf)
val View.groupChatTease: LinearLayout get() = findViewById(R.id.groupChatTease)
val View.groupChatTeaseIcon: ImageView get() = findViewById(R.id.groupChatTeaseIcon)
val View.groupChatTeaseText: TextView get() = findViewById(R.id.groupChatTeaseText)
