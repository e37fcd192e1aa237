package com.galleza.soulmatch.voice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.galleza.soulmatch.base.BaseActivity

/** Where a user without a voice card is sent to make one; recording it is not part of this app yet. */
class VoiceCardCreateActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "创建声音名片" })
    }

    class Builder(private val context: Context) {
        fun start() = context.startActivity(Intent(context, VoiceCardCreateActivity::class.java))
    }
}
