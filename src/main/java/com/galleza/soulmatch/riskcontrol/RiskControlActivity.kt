package com.galleza.soulmatch.riskcontrol

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.galleza.deep.R

/** The risk-control (anti-fraud) notice the `verification` link opens: shows the server's message for the user. */
class RiskControlActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_risk_control)
        findViewById<TextView>(R.id.riskControlMessage).text = intent.getStringExtra(EXTRA_MSG)
    }

    companion object {
        const val EXTRA_TYPE = "type"
        const val EXTRA_RISK_ID = "riskid"
        const val EXTRA_UID = "uid"
        const val EXTRA_MSG = "msg"

        /** Opens the notice for risk case [riskId] of user [uid]; true once it is started. */
        fun open(activity: FragmentActivity, type: String, riskId: String, uid: String, msg: String): Boolean {
            activity.startActivity(
                Intent(activity, RiskControlActivity::class.java)
                    .putExtra(EXTRA_TYPE, type)
                    .putExtra(EXTRA_RISK_ID, riskId)
                    .putExtra(EXTRA_UID, uid)
                    .putExtra(EXTRA_MSG, msg)
            )
            return true
        }
    }
}
