/*
 * Builds a scrolling vertical column in code. When the screen is created, it requests the apply
 * list for the family id taken from the intent and adds one text row per applicant's nick.
 */
package com.galleza.soulmatch.family.apply

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.module.chat.family.api.FamilyService
import com.galleza.soulmatch.base.BaseActivity
import com.galleza.soulmatch.util.reqViewModelScope

/** The users asking to join family [FID], by nick (the family chat's apply entry opens it). */
class FamilyApplyListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(ScrollView(this).apply { addView(column) })
        // A missing id is read as 0. A null list adds no rows.
        reqViewModelScope(FamilyService::class.java, { it.applyList(intent.getIntExtra(FID, 0), 0) }, success = { result ->
            result.data?.list.orEmpty().forEach { column.addView(TextView(this).apply { text = it.nick }) }
        })
    }

    class Builder(private val context: Context) {
        fun start(fid: Int, from: String?) =
            context.startActivity(Intent(context, FamilyApplyListActivity::class.java).putExtra(FID, fid).putExtra("from", from))
    }

    private companion object {
        /**
         * The extra key shared by Builder.start and onCreate.
         */
        const val FID = "fid"
    }
}
