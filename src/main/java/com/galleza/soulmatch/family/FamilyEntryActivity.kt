/*
 * On each resume this screen shows one family card. If a subclass supplies a fixed family id, it
 * shows that family. Otherwise it asks the chat group service for the user's own family, saves
 * that id in the user repository, and shows either the card or the create entry. The card is
 * filled from a family store observer. observedFid records which id that observer serves, so
 * showing the same id again only refreshes the store, and updates for a replaced id are dropped.
 * Edit and blacklist buttons appear only when the signed-in user owns the family.
 */
package com.galleza.soulmatch.family

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import app.chatgroup.api.ChatGroupService
import app.family.mapper.toSimpleFamily
import com.galleza.common.util.UserManager
import com.galleza.deep.R
import com.galleza.soulmatch.base.BaseActivity
import com.galleza.soulmatch.family.blacklist.FamilyBlackListActivity
import com.galleza.soulmatch.family.create.FamilyCreateOrEditActivity
import com.galleza.soulmatch.family.http.SimpleFamily
import com.galleza.soulmatch.repository.family.glue.FamilyModelRepositoryGlue
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.galleza.soulmatch.util.loadAvatar
import com.galleza.soulmatch.util.reqViewModelScopeDefaults
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView

/**
 * The user's families (the `familylist` route): the family they belong to, read from the family store, with the
 * entries to edit it and its blacklist when they own it, or the entry to create one. A subclass naming
 * [familyId] shows that family instead.
 */
open class FamilyEntryActivity : BaseActivity() {
    /**
     * Id of the family whose store observer was last registered; -1 while no family card is shown.
     */
    private var observedFid = -1

    /**
     * Null makes onResume look up the user's own family; a non-null id skips that request.
     */
    protected open val familyId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_entry)
        // Passing null as the family opens the create form rather than the edit form.
        findViewById<View>(R.id.familyEntryCreate).setOnClickListener {
            FamilyCreateOrEditActivity.Launcher(this, null, FamilyCreateOrEditActivity.EditMode.ALL).start()
        }
    }

    override fun onResume() {
        super.onResume()
        // The early return ends onResume, so a fixed family never triggers the own-family request.
        familyId?.let { return showFamily(it) }
        // The id falls back to -1 when the reply has no family, and only ids above 0 count as a
        // family. For example, a reply without a family gives -1, which shows the create entry and
        // hides the card.
        reqViewModelScopeDefaults(ChatGroupService::class.java, { checkSelfFamily() }, { result ->
            val fid = result.data?.family?.fid ?: -1
            // Stored even when it is -1, so the repository also learns that the user has no
            // family.
            UserModelRepositoryGlue.getInstance().updateMyFamilyId(fid)
            findViewById<View>(R.id.familyEntryCreate).visibility = if (fid > 0) View.GONE else View.VISIBLE
            if (fid > 0) showFamily(fid) else {
                // Cleared so that a family appearing later registers a new observer instead of
                // only refreshing.
                observedFid = -1
                findViewById<View>(R.id.familyEntryFamily).visibility = View.GONE
            }
        })
    }

    /** Shows family [fid] from the family store, fetched again when shown again. */
    private fun showFamily(fid: Int) {
        // This id already has an observer, so refreshing the store is enough; it does nothing
        // while objectboxStrategy is null.
        if (fid == observedFid) {
            FamilyModelRepositoryGlue.repository.objectboxStrategy?.refresh(fid)
        } else {
            observedFid = fid
            // The observer is tied to this activity's lifecycle. The guard drops updates for a
            // replaced id: after switching from 12 to 34, data for 12 no longer reaches the card.
            FamilyModelRepositoryGlue.of(fid).observeFamily(this, Observer { if (observedFid == fid) it.family?.toSimpleFamily()?.let(::show) })
        }
    }

    private fun show(family: SimpleFamily) {
        findViewById<View>(R.id.familyEntryFamily).visibility = View.VISIBLE
        findViewById<SafetySimpleDraweeView>(R.id.familyEntryPortrait).loadAvatar(family.fPortrait, family.fOwner.gender)
        findViewById<TextView>(R.id.familyEntryName).text = family.fName
        findViewById<TextView>(R.id.familyEntryDesc).text = family.fDesc
        findViewById<TextView>(R.id.familyEntryOwner).text = family.fOwner.nick
        // Compares the owner's uid with the signed-in uid; the result controls both the edit and
        // blacklist buttons.
        val owner = family.fOUid == UserManager.ins().uid
        findViewById<View>(R.id.familyEntryEdit).apply {
            visibility = if (owner) View.VISIBLE else View.GONE
            // The listener is replaced on every show, so edit always opens with the latest name,
            // portrait and description.
            setOnClickListener {
                FamilyCreateOrEditActivity.Launcher(this@FamilyEntryActivity,
                    FamilyCreateOrEditActivity.FamilyCreate(family.fId, family.fPortrait, family.fName, family.fDesc),
                    FamilyCreateOrEditActivity.EditMode.ALL).start()
            }
        }
        findViewById<View>(R.id.familyEntryBlacklist).apply {
            visibility = if (owner) View.VISIBLE else View.GONE
            setOnClickListener { FamilyBlackListActivity.Builder(this@FamilyEntryActivity).start(family.fId) }
        }
    }

    class Builder(private val context: Context) {
        fun start() {
            val intent = Intent(context, FamilyEntryActivity::class.java)
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
