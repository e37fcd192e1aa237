package com.galleza.soulmatch

import android.view.View
import android.widget.TextView
import com.galleza.deep.R
import com.galleza.soulmatch.family.FamilyEntryActivity
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.FamilyBackend

@RunWith(RobolectricTestRunner::class)
class FamilyTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    /** A family of [owner] on the stand-in, as the owner's phone would have made it. */
    private fun family(owner: Int, name: String, description: String): FamilyBackend.Family = with(driver.server) {
        FamilyBackend.Family(families.state.nextFid++, owner).also {
            it.name = name
            it.description = description
            it.portrait = "$url/upload/image/1/f.jpg"
            it.members += owner
            families.state.families[it.fid] = it
            users.state.familyOf[owner] = it.fid
        }
    }

    private fun text(id: Int) = driver.current!!.findViewById<TextView>(id).text.toString()

    @Test
    fun familylistShowsTheOwnFamilyWithItsManagementEntries() {
        val uid = driver.startSignedIn("13800001501")
        val fid = family(uid, "星光", "一起唱歌").fid
        driver.openLink("deep://app?pname=familylist")
        driver.waitFor { driver.current is FamilyEntryActivity && text(R.id.familyEntryName) == "星光" }
        assertEquals("一起唱歌", text(R.id.familyEntryDesc))
        assertEquals("user13800001501", text(R.id.familyEntryOwner))
        assertEquals(fid, UserModelRepositoryGlue.getInstance().getCurrentUser()?.myFamilyId)
        for (entry in listOf(R.id.familyEntryEdit, R.id.familyEntryBlacklist)) {
            assertEquals(View.VISIBLE, driver.current!!.findViewById<View>(entry).visibility)
        }
        assertEquals(View.GONE, driver.current!!.findViewById<View>(R.id.familyEntryCreate).visibility)
    }

    @Test
    fun aMemberSeesNoManagementEntriesAndAUserWithoutFamilyMayCreateOne() {
        val uid = driver.startSignedIn("13800001502")
        driver.openLink("deep://app?pname=familylist")
        driver.waitFor { driver.current!!.findViewById<View>(R.id.familyEntryCreate).visibility == View.VISIBLE }

        val other = driver.addUser("族长", gender = 1)
        val joined = family(other.id, "月光", "夜聊").also { it.members += uid }
        driver.server.users.state.familyOf[uid] = joined.fid
        driver.openLink("deep://app?pname=familylist")
        driver.waitFor { text(R.id.familyEntryName) == "月光" }
        assertEquals("族长", text(R.id.familyEntryOwner))
        for (entry in listOf(R.id.familyEntryEdit, R.id.familyEntryBlacklist, R.id.familyEntryCreate)) {
            assertEquals(View.GONE, driver.current!!.findViewById<View>(entry).visibility)
        }
    }
}
