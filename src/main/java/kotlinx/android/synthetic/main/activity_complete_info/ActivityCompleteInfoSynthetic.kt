/*
 * Each getter searches the activity's window for its id on every read. Repeated reads each pay for
 * a fresh lookup, and reads before setContentView find nothing.
 */
package kotlinx.android.synthetic.main.activity_complete_info

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galleza.deep.R
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView

// Views of layout/activity_complete_info.xml on an Activity, as kotlin-android-extensions generated them.
val Activity.back: ImageView get() = findViewById(R.id.back)
/**
 * Typed as the Fresco drawee subclass, so the view under this id must be that class or a subclass,
 * or the read fails to cast.
 */
val Activity.completeInfoPhoto: SafetySimpleDraweeView get() = findViewById(R.id.completeInfoPhoto)
val Activity.tvTip: TextView get() = findViewById(R.id.tvTip)
/**
 * Shares its name and id with the getter in the choose-sex package.
 */
val Activity.completeInfoNick: EditText get() = findViewById(R.id.completeInfoNick)
val Activity.completeInfoBirth: TextView get() = findViewById(R.id.completeInfoBirth)
val Activity.llFemale: LinearLayout get() = findViewById(R.id.llFemale)
val Activity.completeInfoEmotion: TextView get() = findViewById(R.id.completeInfoEmotion)
val Activity.tvHeight: TextView get() = findViewById(R.id.tvHeight)
val Activity.tvJob: TextView get() = findViewById(R.id.tvJob)
val Activity.tvSign: TextView get() = findViewById(R.id.tvSign)
val Activity.completeInfoInviteCode: EditText get() = findViewById(R.id.completeInfoInviteCode)
val Activity.completeInfoNext: TextView get() = findViewById(R.id.completeInfoNext)
