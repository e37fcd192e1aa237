/*
 * Getters that find each view of the cancellation layout by id on the activity, again at every
 * read.
 */
package kotlinx.android.synthetic.main.activity_user_cancellation

import android.app.Activity
import android.widget.Space
import android.widget.TextView
import android.widget.ViewSwitcher
import com.galleza.deep.R
import com.galleza.soulmatch.UserSettingBar

// Views of layout/activity_user_cancellation.xml on an Activity, as kotlin-android-extensions generated them.
val Activity.statusBarSpace: Space get() = findViewById(R.id.statusBarSpace)
/**
 * Typed as the app's setting bar, so any other class under this id fails the cast when read.
 */
val Activity.titleBar: UserSettingBar get() = findViewById(R.id.titleBar)
val Activity.switcher: ViewSwitcher get() = findViewById(R.id.switcher)
val Activity.agreement: TextView get() = findViewById(R.id.agreement)
val Activity.cancellation: TextView get() = findViewById(R.id.cancellation)
