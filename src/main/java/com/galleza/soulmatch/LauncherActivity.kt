package com.galleza.soulmatch

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import e.p.i
import e.p.v_2

/**
 * The launcher: runs the launch check chain towards the link it was given, or the home screen, and finishes once
 * the chain has handed the link on.
 */
class LauncherActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val target = intent.data ?: RouterComponent.defaultTarget(this)
        RouterComponent.navigate(this, target.toString(), true).i(this, v_2<Boolean> { finish() })
    }
}
