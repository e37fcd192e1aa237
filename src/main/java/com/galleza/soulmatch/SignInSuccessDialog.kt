package com.galleza.soulmatch

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.galleza.deep.R
import com.galleza.soulmatch.http.SignStatus
import com.galleza.soulmatch.view.BottomBaseDialog
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView

/** Tells the reward of a check-in: [reward] claimed on the [day]th day in a row; a tap closes it. */
class SignInSuccessDialog(activity: FragmentActivity, private val reward: SignStatus, private val day: Int) :
    BottomBaseDialog(activity) {

    override fun setupContent(container: FrameLayout) {
        View.inflate(container.context, R.layout.dialog_sign_in_success, container)
        container.findViewById<SafetySimpleDraweeView>(R.id.signInSuccessImage).setImageURI(reward.img)
        container.findViewById<TextView>(R.id.signInSuccessText).text =
            container.context.getString(R.string.sign_in_success, day, reward.title, reward.count)
        container.setOnClickListener { dismiss() }
    }

    override fun getGravity(): Int = Gravity.CENTER_HORIZONTAL

    override fun isTransparentBar(): Boolean = true
}
