package com.galleza.soulmatch

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

/**
 * The launcher: runs the launch check chain towards the link it was given, or the home screen, and finishes once
 * the chain has handed the link on.
 */
class LauncherActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val target = intent.data ?: RouterComponent.defaultTarget(this)
        RouterComponent.navigate(this, target.toString(), true).observe(this, Observer<Boolean> { finish() })
    }
}
