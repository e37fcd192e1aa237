/*
 * A dialog the user cannot cancel that shows upload progress as a whole percent, reset to 0 by
 * showDialog.
 */
package com.galleza.soulmatch.voice.widget

import android.app.Dialog
import android.content.Context
import android.widget.TextView

/** The percent of an upload under way. */
class UploadProgressDialog(context: Context) : Dialog(context) {
    private val text = TextView(context).apply { setPadding(48, 48, 48, 48) }

    init {
        setContentView(text)
        setCancelable(false)
    }

    fun showDialog() {
        setProgress(0f)
        show()
    }

    fun setProgress(percent: Float) {
        // toInt truncates, so 99.9 shows as 99%.
        text.text = "上传中 ${percent.toInt()}%"
    }
}
