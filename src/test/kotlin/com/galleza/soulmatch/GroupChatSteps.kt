package com.galleza.soulmatch

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.galleza.deep.R
import com.galleza.soulmatch.family.create.FamilyCreateOrEditActivity
import com.galleza.soulmatch.family.red_package.RedPackageOpenDialog
import org.robolectric.Shadows.shadowOf
import java.io.File

// Steps the family, group-chat and red-packet tests share, done as a user would.

/** The texts of [screen]'s message rows on screen, top down. */
fun shownMessages(screen: Activity): List<String> = shownMessages(screen.window.decorView, R.id.groupChatList)

/** The texts of the message rows on screen in [root]'s list [listId], top down. */
fun shownMessages(root: View, listId: Int): List<String> {
    val list = root.findViewById<RecyclerView>(listId)
    return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.groupChatItemContent).text.toString() }
}

/** The dialog of type [T] over [screen], once its view is made. */
inline fun <reified T : Fragment> AppDriver.dialogOver(screen: FragmentActivity): T {
    lateinit var found: T
    waitFor { screen.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()?.also { found = it }?.view != null }
    return found
}

/** Opens the packet in [open] and waits for its [count] draws; the draws on screen as (nick, gold text), first first. */
fun AppDriver.openDraws(open: RedPackageOpenDialog, count: Int): List<Pair<String, String>> {
    open.requireView().findViewById<View>(R.id.redPackageOpenOpen).performClick()
    val record = open.requireView().findViewById<RecyclerView>(R.id.redPackageRecord)
    fun rows() = (0 until record.childCount).map {
        val row = record.getChildAt(it)
        row.findViewById<TextView>(R.id.redPackageItemName).text.toString() to
            row.findViewById<TextView>(R.id.redPackageItemGold).text.toString()
    }
    waitFor { idle(50); record.adapter?.itemCount == count && rows().isNotEmpty() }
    return rows()
}

/** The family entry screen [entry]'s create button, once shown, tapped: the create screen. */
fun AppDriver.openFamilyCreate(entry: Activity): FamilyCreateOrEditActivity {
    waitFor { entry.findViewById<View>(R.id.familyEntryCreate).visibility == View.VISIBLE }
    entry.findViewById<View>(R.id.familyEntryCreate).performClick()
    waitFor { current is FamilyCreateOrEditActivity }
    idle()
    return current as FamilyCreateOrEditActivity
}

/** The album's photo picked as [create]'s portrait. */
fun AppDriver.pickFamilyPortrait(create: FamilyCreateOrEditActivity) {
    val photo = File(create.cacheDir, "family.png")
    photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    create.findViewById<View>(R.id.portrait).performClick()
    idle()
    val album = shadowOf(create).nextStartedActivityForResult
    create.activityResultRegistry.dispatchResult(album.requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
}
