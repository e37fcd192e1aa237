package app.infra.base.media.selector

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.infra.device.android.album.StoragePaths
import com.quavatro.ingkee.photoselector.album.PhotoInfo
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/** Gets photos from the gallery or the camera; each is copied into the app's photo folder first. */
object PhotoSelector {
    private val requests = AtomicInteger()

    /** The photo picked in the gallery goes to [onPicked]; nothing is called when the user cancels. */
    fun openAlbum(activity: Activity, crop: Boolean, ratio: Float, type: Int, onPicked: (List<PhotoInfo>) -> Unit) {
        launch(activity, Intent(Intent.ACTION_GET_CONTENT).setType("image/*")) { data ->
            onPicked(listOfNotNull(data.data?.let { copy(activity, it) }))
        }
    }

    /** [openAlbum] under the name the family screens call it by. */
    fun selectPhotos(activity: Activity, crop: Boolean, ratio: Float, type: Int, onPicked: (List<PhotoInfo>) -> Unit) =
        openAlbum(activity, crop, ratio, type, onPicked)

    /** The photo taken with the camera goes, saved as a file in [dir], to [onTaken]. */
    fun takePhoto(activity: Activity, dir: String, crop: Boolean, ratio: Float, onTaken: (List<PhotoInfo>) -> Unit) {
        launch(activity, Intent(MediaStore.ACTION_IMAGE_CAPTURE)) { data ->
            val bitmap = data.extras?.get("data") as? Bitmap ?: return@launch
            val file = File(dir, "photo_${System.currentTimeMillis()}.jpg")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            onTaken(listOf(PhotoInfo(file.path)))
        }
    }

    private fun launch(activity: Activity, intent: Intent, onResult: (Intent) -> Unit) {
        var launcher: ActivityResultLauncher<Intent>? = null
        launcher = (activity as ComponentActivity).activityResultRegistry.register(
            "photo_selector_${requests.incrementAndGet()}", ActivityResultContracts.StartActivityForResult()
        ) { result ->
            launcher?.unregister()
            val data = result.data
            if (result.resultCode == Activity.RESULT_OK && data != null) onResult(data)
        }
        launcher.launch(intent)
    }

    private fun copy(activity: Activity, uri: Uri): PhotoInfo? {
        val file = File(StoragePaths.photoDir(), "album_${System.currentTimeMillis()}_${uri.lastPathSegment?.hashCode()}.jpg")
        val input = runCatching { activity.contentResolver.openInputStream(uri) }.getOrNull() ?: return null
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return PhotoInfo(file.path)
    }
}
