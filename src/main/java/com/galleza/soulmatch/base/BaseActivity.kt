package com.galleza.soulmatch.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.galleza.common.util.Logger2
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import kotlinx.coroutines.CoroutineScope
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription
import java.io.File
import java.io.FileOutputStream

/**
 * The app's activity base: styles the status bar from the hooks below, reports a lost network,
 * the soft keyboard and camera shots, and ends its requests when the page is destroyed.
 */
open class BaseActivity : AppCompatActivity() {

    private val subscriptions = CompositeSubscription()
    private val state = MutableLiveData<Int?>()
    private var keyboardListener: ((Boolean) -> Unit)? = null

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onLost(network: Network) {
            runOnUiThread { onNetworkDisconnected() }
        }
    }

    /** The page is laid out under the (always transparent) status bar instead of below it. */
    open fun isStatusBarColorTransparent(): Boolean = false

    /** The title bar area is transparent: the page is laid out under the status bar. */
    open fun isTransparentTitleBar(): Boolean = false

    /** Dark status bar icons (for light pages). */
    open fun isDarkFont(): Boolean = true

    /** The content is padded below the status bar (unless laid out under it). */
    open fun needStatusBarPadding(): Boolean = true

    /** The status bar is hidden. */
    open fun isFullScreenMode(): Boolean = false

    /** Reports keyboard shows and hides to [setKeyboardListener]. */
    open fun enableKeyboardListener(): Boolean = false

    /** The device lost its network. */
    open fun onNetworkDisconnected() {}

    /** A [pickCamera] shot was saved at [path]; a blank path means the capture failed. */
    open fun onPictureToken(path: String) {}

    fun setKeyboardListener(listener: (Boolean) -> Unit) {
        keyboardListener = listener
    }

    /** Work of this page's presenters, cancelled when the page is destroyed. */
    fun getPresenterScope(): CoroutineScope = lifecycleScope

    /** 1 while the page is resumed, 0 while it is not. */
    fun getStateLiveData(): LiveData<Int?> = state

    /** Delivers each result of [observable] on the main thread until the page is destroyed. */
    fun <T> subscribeResult(observable: Observable<T>, onResult: (T) -> Unit) {
        subscriptions.add(observable.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onResult(it) }, { Logger2.e("subscribeResult: $it") }))
    }

    /** Opens the camera; the shot comes back through [onPictureToken]. */
    fun pickCamera() {
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .registerNetworkCallback(NetworkRequest.Builder().build(), networkCallback)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val transparent = isStatusBarColorTransparent() || isTransparentTitleBar()
        ImmersionBar.with(this).apply {
            transparentStatusBar()
            statusBarDarkFont(isDarkFont())
            fitsSystemWindows(!transparent && needStatusBarPadding())
            if (isFullScreenMode()) hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
        }.init()
        if (enableKeyboardListener()) watchKeyboard()
    }

    private fun watchKeyboard() {
        val root = window.decorView
        var open = false
        root.viewTreeObserver.addOnGlobalLayoutListener {
            val visible = Rect().also { root.getWindowVisibleDisplayFrame(it) }
            val nowOpen = root.height - visible.bottom > root.height / 4
            if (nowOpen != open) {
                open = nowOpen
                keyboardListener?.invoke(open)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        state.value = 1
    }

    override fun onPause() {
        super.onPause()
        state.value = 0
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            onPictureToken(saveShot(data?.extras?.get("data") as? Bitmap))
        }
    }

    private fun saveShot(bitmap: Bitmap?): String {
        bitmap ?: return ""
        val file = File(cacheDir, "camera_${System.currentTimeMillis()}.jpg")
        return try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            file.absolutePath
        } catch (e: Exception) {
            Logger2.e("saveShot: $e")
            ""
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        subscriptions.clear()
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(networkCallback)
    }

    companion object {
        private const val REQUEST_CAMERA = 0x2c1
    }
}
