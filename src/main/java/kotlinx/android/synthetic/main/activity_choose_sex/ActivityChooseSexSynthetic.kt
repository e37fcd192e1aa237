/*
 * Each getter runs findViewById on the activity at every read and caches nothing. Only views of
 * the layout set as the activity's content are found.
 */
package kotlinx.android.synthetic.main.activity_choose_sex

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.galleza.deep.R

// Views of layout/activity_choose_sex.xml on an Activity, as kotlin-android-extensions generated them.
val Activity.rlFemale: RelativeLayout get() = findViewById(R.id.rlFemale)
val Activity.ivFemale: ImageView get() = findViewById(R.id.ivFemale)
val Activity.ivFemaleChoose: ImageView get() = findViewById(R.id.ivFemaleChoose)
val Activity.rlMale: RelativeLayout get() = findViewById(R.id.rlMale)
val Activity.ivMale: ImageView get() = findViewById(R.id.ivMale)
val Activity.ivMaleChoose: ImageView get() = findViewById(R.id.ivMaleChoose)
/**
 * completeInfoNick is also declared in the activity_complete_info package with the same id. The
 * import decides which getter applies.
 */
val Activity.completeInfoNick: EditText get() = findViewById(R.id.completeInfoNick)
val Activity.tvChooseSexNext: TextView get() = findViewById(R.id.tvChooseSexNext)
