package com.galleza.soulmatch

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

/** The deep-link entry for `deep://app?pname=...`: hands its link to the router and finishes once it is opened. */
class RouterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val link = intent.data?.toString()
        if (link == null) {
            finish()
            return
        }
        RouterComponent.navigate(this, link, false).observe(this, Observer<Boolean> { finish() })
    }
}
