/*
 * Handles a tap by dropping rapid repeat taps, then, on the main thread, navigating the user-info
 * navigation host to the album destination.
 */
package com.galleza.soulmatch.view

import android.view.View
import androidx.navigation.Navigation
import com.galleza.deep.R
import com.galleza.soulmatch.base.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.app.main.UserInfoDirections
import com.galleza.common.util.bindToView
import com.galleza.common.util.ViewClickUtils

class AlbumClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        // A tap judged a fast double click ends here, so a quick second tap cannot queue a second
        // navigation.
        if (ViewClickUtils.isFastDoubleClick(v)) return
        GlobalScope.launch(Dispatchers.Main) {
            val directions = UserInfoDirections.actionToAlbum()
            // The cast fails with a ClassCastException when the view's context is not a
            // BaseActivity.
            val navController = Navigation.findNavController(v.context as BaseActivity, R.id.userInfoNavHost)
            navController.navigate(directions)
        }.bindToView(v)
    }
}
