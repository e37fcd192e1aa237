package com.galleza.soulmatch

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** The deep-link entry for `deep://app?pname=...`. */
class RouterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
