/*
 * Builds its screen in code: a checkable list of image file paths from MediaStore above a button
 * that returns the checked ones.
 */
package com.quavatro.ingkee.common.widget.gallery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView

/**
 * The picture picker: the device's pictures, newest first, several may be checked; "发送" returns them under
 * "select_data" with result code [RESULT_SELECTED].
 */
class GalleryActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val paths = ArrayList<String>()
        // A null cursor leaves the list empty, and use closes the cursor after reading.
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA), null, null,
            "${MediaStore.Images.Media.DATE_ADDED} DESC"
        )?.use { cursor -> while (cursor.moveToNext()) paths.add(cursor.getString(0)) }
        val list = ListView(this).apply {
            choiceMode = ListView.CHOICE_MODE_MULTIPLE
            adapter = ArrayAdapter(this@GalleryActivity, android.R.layout.simple_list_item_multiple_choice, paths)
        }
        val send = Button(this).apply {
            text = "发送"
            setOnClickListener {
                // Checked paths keep the list's newest-first order. With nothing checked, an empty
                // list is still returned with RESULT_SELECTED.
                val checked = paths.filterIndexed { index, _ -> list.isItemChecked(index) }
                setResult(RESULT_SELECTED, Intent().putExtra("select_data", GalleryResultParam(checked.map { GalleryResultParam.Item(it) })))
                finish()
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // A height of 0 with weight 1 lets the list fill the space above the button.
            addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(send)
        })
    }

    companion object {
        const val RESULT_SELECTED = 101
    }
}
