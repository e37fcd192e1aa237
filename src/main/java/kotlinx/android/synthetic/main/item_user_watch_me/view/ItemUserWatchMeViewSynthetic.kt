package kotlinx.android.synthetic.main.item_user_watch_me.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galleza.deep.R
import com.galleza.soulmatch.MedalView
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView

// Views of layout/item_user_watch_me.xml on a View, as kotlin-android-extensions generated them.
val View.userAvatar: SafetySimpleDraweeView get() = findViewById(R.id.userAvatar)
val View.userName: TextView get() = findViewById(R.id.userName)
val View.userGenderAndAge: LinearLayout get() = findViewById(R.id.userGenderAndAge)
val View.userGender: ImageView get() = findViewById(R.id.userGender)
val View.userAge: TextView get() = findViewById(R.id.userAge)
val View.userMedal: MedalView get() = findViewById(R.id.userMedal)
val View.userLastWatchMeTime: TextView get() = findViewById(R.id.userLastWatchMeTime)
val View.userWatchMeCount: TextView get() = findViewById(R.id.userWatchMeCount)
