package com.galleza.soulmatch

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** The launcher: opens the home screen. */
class LauncherActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HomeActivity.Launcher(this, null).start()
        finish()
    }
}
