package com.galleza.soulmatch.family.details

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.galleza.deep.R
import com.galleza.soulmatch.family.FamilyEntryActivity

/** A family's page (a timeline post's family tag opens it): the family entry page's card of the family given. */
class FamilyDetailActivity : FamilyEntryActivity() {
    override val familyId: Int by lazy { intent.getIntExtra("fid", -1) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.familyEntryTitle).setText(R.string.family_detail_title)
    }

    companion object {
        fun start(context: Context, fid: Int) {
            val intent = Intent(context, FamilyDetailActivity::class.java).putExtra("fid", fid)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
