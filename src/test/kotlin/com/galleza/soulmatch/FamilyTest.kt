package com.galleza.soulmatch

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.galleza.deep.R
import com.galleza.soulmatch.family.FamilyEntryActivity
import com.galleza.soulmatch.family.blacklist.FamilyBlackListActivity
import com.galleza.soulmatch.family.create.FamilyCreateOrEditActivity
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.FamilyBackend

@RunWith(RobolectricTestRunner::class)
class FamilyTest {
    private val driver = AppDriver().apply {
        // The app's family store outlives a test: family ids are not reused by later tests' servers (as user ids).
        server.families.state.nextFid = server.users.state.nextUid
    }

    @After
    fun close() = driver.close()

    /** A family of [owner] on the stand-in, as the owner's phone would have made it. */
    private fun family(owner: Int, name: String, description: String): FamilyBackend.Family = with(driver.server) {
        FamilyBackend.Family(families.state.nextFid++, owner).also {
            it.name = name
            it.description = description
            // The portrait points at the server's own upload path.
            it.portrait = "$url/upload/image/1/f.jpg"
            // The owner is always listed as a member.
            it.members += owner
            families.state.families[it.fid] = it
            // familyOf links the owner to the family, which decides what the entry screen shows.
            users.state.familyOf[owner] = it.fid
        }
    }

    /**
     * Throws if no activity is current or the view is missing.
     */
    private fun text(id: Int) = driver.current!!.findViewById<TextView>(id).text.toString()

    @Test
    fun familylistShowsTheOwnFamilyWithItsManagementEntries() {
        val uid = driver.startSignedIn("13800001501")
        val fid = family(uid, "星光", "一起唱歌").fid
        driver.openLink("deep://app?pname=familylist")
        // The entry screen counts as loaded once the family name shows.
        driver.waitFor { driver.current is FamilyEntryActivity && text(R.id.familyEntryName) == "星光" }
        assertEquals("一起唱歌", text(R.id.familyEntryDesc))
        // The owner's name is expected as "user" followed by the signed-in phone number.
        assertEquals("user13800001501", text(R.id.familyEntryOwner))
        // The app's current user also carries the family id after the list loads.
        assertEquals(fid, UserModelRepositoryGlue.getInstance().getCurrentUser()?.myFamilyId)
        // For the owner, both management entries are visible.
        for (entry in listOf(R.id.familyEntryEdit, R.id.familyEntryBlacklist)) {
            assertEquals(View.VISIBLE, driver.current!!.findViewById<View>(entry).visibility)
        }
        // Create is hidden for a user who already has a family.
        assertEquals(View.GONE, driver.current!!.findViewById<View>(R.id.familyEntryCreate).visibility)
    }

    @Test
    fun aMemberSeesNoManagementEntriesAndAUserWithoutFamilyMayCreateOne() {
        val uid = driver.startSignedIn("13800001502")
        driver.openLink("deep://app?pname=familylist")
        // With no family, the Create entry is shown.
        driver.waitFor { driver.current!!.findViewById<View>(R.id.familyEntryCreate).visibility == View.VISIBLE }

        // A second user, gender 1, becomes owner of the family this user joins.
        val other = driver.addUser("族长", gender = 1)
        val joined = family(other.id, "月光", "夜聊").also { it.members += uid }
        // The link is set on the server before the list is opened again, so the second load finds
        // the family.
        driver.server.users.state.familyOf[uid] = joined.fid
        driver.openLink("deep://app?pname=familylist")
        driver.waitFor { text(R.id.familyEntryName) == "月光" }
        assertEquals("族长", text(R.id.familyEntryOwner))
        // For a plain member, none of the three entries shows.
        for (entry in listOf(R.id.familyEntryEdit, R.id.familyEntryBlacklist, R.id.familyEntryCreate)) {
            assertEquals(View.GONE, driver.current!!.findViewById<View>(entry).visibility)
        }
    }

    @Test
    fun theOwnerSeesTheBlacklistRetriesAFailedLoadAndRemovesAUserAfterConfirming() {
        val uid = driver.startSignedIn("13800001503")
        val family = family(uid, "星光", "一起唱歌")
        // 25 users with gender alternating 1, 0, 1 and so on, from it % 2.
        val blocked = (1..25).map { driver.addUser("拉黑$it", gender = it % 2) }
        // Each entry gets a time one second after the one before: 1_700_000_000 for the first,
        // 1_700_000_024 for the last.
        blocked.forEachIndexed { i, user -> family.blacklist[user.id] = 1_700_000_000L + i }
        driver.openLink("deep://app?pname=familylist")
        driver.waitFor { driver.current is FamilyEntryActivity && text(R.id.familyEntryName) == "星光" }

        // The first load fails (the server errs); a retry that succeeds hides the error.
        driver.server.route("/api/family/blacklist") { error("server down") }
        driver.current!!.findViewById<View>(R.id.familyEntryBlacklist).performClick()
        driver.waitFor { driver.current is FamilyBlackListActivity }
        val screen = driver.current!!
        val error = screen.findViewById<View>(R.id.familyBlackErrorView)
        val list = screen.findViewById<RecyclerView>(R.id.familyBlackRecyclerView)
        // The failed first load shows the error view.
        driver.waitFor { error.visibility == View.VISIBLE }
        // The real handler is put back before the retry.
        driver.server.route("/api/family/blacklist", driver.server.families::blacklistPage)
        // Retry is pressed on the error view.
        error.findViewById<View>(R.id.errorRetry).performClick()
        // Only 20 of the 25 entries are loaded at first, and the error view is hidden.
        driver.waitFor { list.adapter!!.itemCount == 20 && error.visibility == View.GONE }

        // A long press asks first; confirming removes the user on the stand-in and reloads the list.
        driver.waitFor { driver.idle(); list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.familyBlackName)?.text == "拉黑1" }
        // A long press on the first row starts the removal.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        driver.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The first user is gone on the server, and the reload still fills a 20-entry page from
        // the 24 left.
        driver.waitFor { blocked[0].id !in family.blacklist && list.adapter!!.itemCount == 20 }
    }

    @Test
    fun aUserCreatesAFamilyWithAPortraitSeesItListedAndEditsItsDescription() {
        val uid = driver.startSignedIn("13800001504")
        driver.openLink("deep://app?pname=familylist")
        val entry = driver.current!!
        // Starts from the entry screen saved above, which is checked again after the back steps.
        val create = driver.openFamilyCreate(entry)

        // The album's photo becomes the portrait; without a description the family can't be created.
        driver.pickFamilyPortrait(create)
        create.findViewById<EditText>(R.id.name).setText("星光")
        driver.idle()
        // With a name but no description, Create stays disabled.
        assertFalse(create.findViewById<View>(R.id.create).isEnabled)
        create.findViewById<EditText>(R.id.description).setText("一起唱歌")
        driver.idle()
        create.findViewById<View>(R.id.create).performClick()

        // Created on the stand-in with the uploaded portrait, the user's family id stored, its group chat opened.
        driver.waitFor { uid in driver.server.families.state.joinedChats && driver.current is FamilyGroupChatActivity }
        val family = driver.server.families.state.families.values.single()
        // The server links the user to the new family.
        assertEquals(family.fid, driver.server.users.state.familyOf[uid])
        // The portrait saved is one of the files uploaded to the server.
        assertTrue(family.portrait in driver.server.users.state.uploads)
        // The app's current user holds the new family id.
        assertEquals(family.fid, UserModelRepositoryGlue.getInstance().getCurrentUser()?.myFamilyId)
        // The back steps return to the entry screen.
        driver.back(create)
        val chat = driver.current!!
        chat.findViewById<View>(R.id.groupChatBack).performClick()
        driver.back(chat)

        // Listed, then edited: the new description is saved and shown.
        driver.waitFor { driver.current === entry && entry.findViewById<TextView>(R.id.familyEntryName).text == "星光" }
        entry.findViewById<View>(R.id.familyEntryEdit).performClick()
        driver.waitFor { driver.current is FamilyCreateOrEditActivity }
        val edit = driver.current!!
        // Lets pending work on the edit screen finish before the description is replaced.
        driver.idle()
        edit.findViewById<EditText>(R.id.description).setText("每晚八点合唱")
        driver.idle()
        edit.findViewById<View>(R.id.create).performClick()
        // Saving shows the expected toast.
        driver.waitFor { ShadowToast.showedToast("修改家族资料成功") }
        // The server's family object holds the new description.
        assertEquals("每晚八点合唱", family.description)
        driver.back(edit)
        // The entry screen shows the new description after going back.
        driver.waitFor { entry.findViewById<TextView>(R.id.familyEntryDesc).text == "每晚八点合唱" }
    }
}
