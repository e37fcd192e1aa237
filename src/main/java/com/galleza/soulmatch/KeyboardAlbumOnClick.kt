/*
 * Opens the gallery picker from the chat keyboard when storage read and write permissions are both
 * held, and otherwise asks for them. Rapid repeat taps are skipped, and the work runs on the main
 * thread in a job that is handed, with the view, to CoroutineViewBinder.bind.
 */
package com.galleza.soulmatch

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.quavatro.ingkee.common.widget.gallery.GalleryActivity
import com.galleza.common.util.Logger2
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.CoroutineViewBinder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class KeyboardAlbumOnClick(
    private val activity: IMMessageListActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (ViewClickUtils.isFastClick(view)) {
            return
        }
        val job = GlobalScope.launch(Dispatchers.Main) {
            Logger2.d("onAlbumClick(): $view".toLogString())
            val permissionRead = android.Manifest.permission.READ_EXTERNAL_STORAGE
            val permissionWrite = android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            // Both permissions must be granted; if either is missing, the whole pair is requested,
            // and this tap does not open the gallery.
            if (
                ContextCompat.checkSelfPermission(
                    activity,
                    permissionRead
                ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                    activity,
                    permissionWrite
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                activity.hideEmotionList()
                val intent = Intent(activity, GalleryActivity::class.java)
                intent.putExtra("extra.show.video", false)
                intent.putExtra("extra.use.event", false)
                // The activity's hash code serves as the token extra, and the gallery's result
                // comes back to the activity under request code 101.
                intent.putExtra("extra.token", activity.hashCode())
                activity.startActivityForResult(intent, 101)
            } else {
                // Request code 0 identifies this permission request in the activity's permission
                // result callback.
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(
                        permissionRead,
                        permissionWrite
                    ),
                    0
                )
            }
        }
        CoroutineViewBinder.bind(job, view)
    }
}
