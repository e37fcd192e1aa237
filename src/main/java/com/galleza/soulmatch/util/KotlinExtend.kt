/*
 * Shared Kotlin helpers for the app: a single Gson, dp and status-bar measurements, Fresco loading
 * into drawee views and text spans, coroutine scopes tied to views, and network wrappers. The
 * network wrappers pick a scope from a fragment view, a lifecycle owner or a ViewModel and pass it
 * to RetrofitManager. The view scope is cached in a view tag, so repeated lookups reuse one scope;
 * reqSupervisorScope depends on this. The remaining helpers format counts, durations and shortened
 * names, check installed packages, choose a video player, cache optimized images and run on-device
 * face detection on a decoded file.
 */
package com.galleza.soulmatch.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.media.FaceDetector
import android.net.Uri
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.annotation.Dimension
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope

import app.framework.common.view.ExpandTouchDelegate
import app.framework.common.view.FileUtil
import app.framework.common.view.ViewCoroutineScope
import com.galleza.common.util.CoroutineViewBinder as ViewJobBinder
import app.kit.response.ResponseCache
import com.galleza.common.util.Logger2
import app.module.base.storage.dir.CacheDirs
import app.module.base.storage.file.FileNames
import com.galleza.common.util.GlobalContext as AppResources
import com.galleza.common.util.ViewClickUtils
import app.module.base.ui.text.span.VerticalImageSpan

import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.galleza.deep.R
import com.galleza.imagepipeline.ImageOptimizer
import com.galleza.soulmatch.doTease
import com.galleza.soulmatch.formatLog
import com.galleza.soulmatch.player.AsyncVideoPlayer
import com.galleza.soulmatch.track.DetectFaceByGoogleTrack
import com.google.gson.Gson
import com.cynorex.network.RetrofitManager
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import com.quavatro.meelivevideo.VideoPlayer
import com.tencent.bugly.crashreport.CrashReport

import java.io.File

import kotlin.coroutines.resume
import kotlin.math.roundToInt
import kotlin.reflect.KClass

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * A null receiver is serialized as a bare Any, so it yields "{}" rather than "null".
 */
inline fun <reified T> T.toJson2(): String = G.toJson(this ?: Any())

/**
 * One Gson is created on first use and shared by toJson2 and getGson.
 */
val G: Gson by lazy { Gson() }

fun getGson(): Gson = G

fun View.setTeaseClickListener(
    tease: Int,
    flag: Boolean = false,
    extra: Int = 0,
    action: (View, Int) -> Unit
) {
    // Each listener logs its tease value once, when it is attached, not on every click.
    Logger2.d("tease=$tease".formatLog())
    setOnClickListener { view ->
        if (ViewClickUtils.isFastClick(view)) return@setOnClickListener
        // GlobalScope does not cancel when the view goes away; the bind call below is what limits
        // the job's life.
        val job = GlobalScope.launch(Dispatchers.Main) {
            doTease(view, tease, flag, extra, action)
        }
        // ties the job to the view's lifetime
        ViewJobBinder.bind(job, view)
    }
}

/**
 * Removes tabs, carriage returns and line feeds only, so "a\tb\r\nc" becomes "abc"; ordinary
 * spaces stay.
 */
fun String.stripLineBreaks(): String = replace("[\\t\\r\\n]".toRegex(), "")

fun SafetySimpleDraweeView.image(url: String,  defaultImg: Int, isCircle: Boolean = false, radius: Float = 3f.dpToPixels()) {
    // In circle mode the radius argument is ignored; otherwise every corner is rounded by the
    // radius in pixels, which defaults to 3dp.
    val hierarchy = if (isCircle) {
        GenericDraweeHierarchyBuilder(resources)
            .setPlaceholderImage(defaultImg)
            .setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_XY)
            .setRoundingParams(RoundingParams.asCircle())
            .build()
    } else {
        GenericDraweeHierarchyBuilder(resources)
            .setPlaceholderImage(defaultImg)
            .setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_XY)
            .setRoundingParams(RoundingParams.fromCornersRadius(radius))
            .build()
    }
    // The hierarchy is set before the URI, so the placeholder and rounding are already in place
    // when loading starts.
    setHierarchy(hierarchy)
    setImageURI(url)
}

fun SafetySimpleDraweeView.loadAvatar(url: String,  gender: Int, isCircle: Boolean = false, radius: Float = 3f.dpToPixels()) {
    // Only gender 1 gets the male placeholder; every other value, unknown ones included, gets the
    // female one.
    val defaultImg = if (gender == 1) R.mipmap.ic_avatar_default_male else R.mipmap.ic_avatar_default_female
    image(url, defaultImg, isCircle, radius)
}

fun Float.dpToPixels(): Float {
    // Uses the system display metrics instead of a Context, so it works anywhere; for example, 3dp
    // at density 2.0 gives 6.0px.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this,
        Resources.getSystem().displayMetrics
    )
}

/**
 * The result is truncated, not rounded: 3dp at density 1.5 is 4.5px and becomes 4.
 */
fun Int.dpToPixelsInt(): Int =
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()

fun getActivityStatusBarHeight(activity: Activity): Int {
    // Looks up the platform dimension by name at runtime and returns 0 when no such resource
    // exists.
    val resId: Int = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
    var result = 0
    if (resId > 0) {
        result = activity.resources.getDimensionPixelOffset(resId)
    }
    return result
}

fun View.getStatusBarHeight(): Int {
    // Works like getActivityStatusBarHeight, but reads the view's own resources.
    val resId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
    var result = 0
    if (resId > 0) {
        result = resources.getDimensionPixelOffset(resId)
    }
    return result
}

val Any.TAG: String
    get() {
        // A 30-character class name is cut to its first 23 characters, so the tag is never longer
        // than 23.
        val name = this.javaClass.simpleName
        if (name.length > 23) {
            return name.substring(0, 23)
        }
        return name
    }

val View.viewCoroutineScope: CoroutineScope
    get() {
        // The same tag key is used to read and write, so the first access creates the scope and
        // later accesses return it.
        val exist = getTag(0xC0000000.toInt()) as? CoroutineScope
        exist?.let {
            return it
        }
        // SupervisorJob keeps one failed child from cancelling its siblings; Main.immediate runs
        // at once when the caller is already on the main thread.
        val scope = ViewCoroutineScope(this, SupervisorJob() + Dispatchers.Main.immediate)
        setTag(0xC0000000.toInt(), scope)
        return scope
    }

fun <VM : ViewModel> parentFragmentViewModel(
    viewModelClass: KClass<VM>,
    fragment: Fragment,
    factoryProducer: (() -> ViewModelProvider.Factory)?
): Lazy<VM> {
    // The default factory is only built when the lazy value is first read, so the fragment must be
    // attached by then, not when this is called.
    val factoryPromise: () -> ViewModelProvider.Factory = factoryProducer ?: {
        val application = fragment.activity?.application
            ?: throw IllegalStateException("ViewModel can be accessed only when Fragment is attached")
        ViewModelProvider.AndroidViewModelFactory.getInstance(application)
    }
    // The store comes from the parent fragment on first access; requireParentFragment throws if
    // this fragment has no parent.
    return ViewModelLazy(viewModelClass, { fragment.requireParentFragment().viewModelStore }, factoryPromise)
}

fun <T, R> Fragment.reqSupervisorScope(
    serviceClazz: Class<T>,
    reqAction: suspend T.() -> R?,
    success: (R) -> Unit = {},
    fail: (R) -> Unit = {},
    reqBack: ((R) -> Unit)? = null,
    cancel: (R) -> Unit = {},
    error: ((Exception) -> Unit)? = null,
    host: String = "",
    cacheType: Class<out ResponseCache<R>>? = null,
    cacheFilter: ((R) -> Boolean)? = null,
    needCache: Boolean = true
): Job {
    // Once the fragment's view exists, its requests use the cached view scope; before that they
    // fall back to the fragment's lifecycleScope.
    val viewScope = (view?.viewCoroutineScope ?: this.lifecycleScope)
    Logger2.d("scope=$viewScope".formatLog())
    // The optional reqBack is wrapped in a lambda that does nothing when it is null, because
    // request takes a non-null callback.
    return RetrofitManager.instance.request(
        serviceClazz,
        reqAction,
        success,
        fail,
        { reqBack?.invoke(it) },
        cancel,
        error,
        viewScope,
        host,
        cacheType,
        cacheFilter,
        needCache
    )
}

/**
 * Works like reqSupervisorScope, but always runs in the owner's lifecycleScope.
 */
fun <T, R> LifecycleOwner.req(
   serviceClazz: Class<T>,
   reqAction: suspend T.() -> R?,
   success: (R) -> Unit = {},
   fail: (R) -> Unit = {},
   reqBack: ((R) -> Unit)? = null,
   cancel: (R) -> Unit = {},
   error: ((Exception) -> Unit)? = null,
   host: String = "",
   cacheType: Class<out ResponseCache<R>>? = null,
   cacheFilter: ((R) -> Boolean)? = null,
   needCache: Boolean = true
): Job = RetrofitManager.instance.request(
    serviceClazz,
    reqAction,
    success,
    fail,
    { reqBack?.invoke(it) },
    cancel,
    error,
    this.lifecycleScope,
    host,
    cacheType,
    cacheFilter,
    needCache
)

/**
 * The ViewModel version runs in viewModelScope, so its requests are cancelled when the ViewModel
 * is cleared.
 */
fun <T, R> ViewModel.req(
    serviceClazz: Class<T>,
    reqAction: suspend T.() -> R?,
    success: (R) -> Unit = {},
    fail: (R) -> Unit = {},
    reqBack: ((R) -> Unit)? = null,
    cancel: (R) -> Unit = {},
    error: ((Exception) -> Unit)? = null,
    host: String = "",
    cacheType: Class<out ResponseCache<R>>? = null,
    cacheFilter: ((R) -> Boolean)? = null,
    needCache: Boolean = true
): Job = RetrofitManager.instance.request(
    serviceClazz,
    reqAction,
    success,
    fail,
    { reqBack?.invoke(it) },
    cancel,
    error,
    this.viewModelScope,
    host,
    cacheType,
    cacheFilter,
    needCache
)

inline fun Context.isAppInstalled(pkgName: String?): Boolean {
    // A null or blank package name returns false without querying the PackageManager.
    pkgName ?: return false
    if (pkgName.isBlank()) return false
    try {
        // Only currently installed apps are matched; a missing
        // package throws and ends in the catch.
        val info = packageManager.getApplicationInfo (pkgName, 0)
        return info != null
    } catch (e: Exception) {
        Logger2.d("$pkgName is not installed.")
        return false
    }
}

/**
 * Counts up to 9999 are shown as they are. Up to 9,999,999 the count is divided by 10000 and
 * rounded, so 12345 gives "1万" and 15000 gives "2万". Larger counts, and negative ones, fall to the
 * last branch, which divides by 10,000,000 and adds a leading space.
 */
fun formatCount(count: Int): String {
    return when (count) {
        in 0..9999 -> "$count";
        in 10000..9999999 -> {
            (count.toFloat() / 10000f).roundToInt().toString() + "万";
        }
        else -> {
            " ${(count.toFloat() / 10000000f).roundToInt()}千万"
        }
    }
}

inline fun createPlayer(context: Context, async: Boolean = false): VideoPlayer {
    // async selects AsyncVideoPlayer; otherwise a plain VideoPlayer is created.
    return if (async) AsyncVideoPlayer(context) else VideoPlayer(context)
}

inline fun VideoPlayer.resume() {
    // Does nothing when the player has no ijkMediaPlayer.
    this.ijkMediaPlayer?.start()
}

fun ImageOptimizer.getOptimizedImagePath(source: String): String {
    // The cache file name is derived from the source, so the same source maps to the same cached
    // file.
    val file = File(CacheDirs.getImageDir(), FileNames.nameOf(source))
    // A cached file that exists but is empty is treated as missing, and the image is optimized
    // again.
    return if (file.exists() && file.length() > 0) {
        file.absolutePath
    } else {
        val des = file.absolutePath
        val result = ImageOptimizer.optimize(source, des)
        if (result) {
            file.absolutePath
        } else {
            // If optimization fails, the original source path is returned, so callers always get a
            // usable path.
            source
        }
    }
}

fun formatDuration(duration: Int): String {
    // The input is in seconds: 3725 gives "01:02:05", and 125 gives "02:05".
    return if (duration >= 3600) {
        String.format("%02d:%02d:%02d", duration / 3600, duration / 60 % 60, duration % 60)
    } else {
        String.format("%02d:%02d", duration / 60, duration % 60)
    }
}

fun TextView.setUserNameColor(isVip: Boolean) {
    setTextColor(resources.getColor(if (isVip) R.color.soul_match_vip_name_color else R.color.soul_match_fort_color_333))
}

fun expandTouchArea(view: View, left: Int, top: Int, right: Int, bottom: Int) {
    // A new Rect starts at zero, so each edge ends up holding exactly the value passed in.
    val bounds = Rect()
    bounds.left += left
    bounds.top += top
    bounds.right += right
    bounds.bottom += bottom

    val touchDelegate = ExpandTouchDelegate(bounds, view)
    (view.parent as? View)?.run {
        this.touchDelegate = touchDelegate
    }
}

/**
 * Suspends until Fresco decodes the image at path, then resumes with a span, or with null when the
 * bitmap is null or the fetch fails.
 */
suspend fun loadImageSpan(path: String, @Dimension imageSize: Int): ImageSpan? = suspendCancellableCoroutine {
    val cloneCallback = object : BaseBitmapDataSubscriber() {
        override fun onNewResultImpl(bitmap: Bitmap?) {
            bitmap?.run {
                // Fresco only guarantees the bitmap inside this callback, so it is copied before
                // it is kept in the drawable.
                val bm = copy(config, this.isMutable)
                val cloneDrawable = BitmapDrawable(AppResources.getResources(), bm)
                // With an imageSize of 0 or less, the drawable's bounds are left unset.
                if (imageSize > 0) {
                    cloneDrawable.setBounds(0, 0, imageSize, imageSize)
                }
                it.resume(VerticalImageSpan(cloneDrawable, ImageSpan.ALIGN_CENTER))
                return
            }
            it.resume(null)
        }

        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
            it.resume(null)
        }
    }
    Fresco.getImagePipeline()
        .fetchDecodedImage(
            ImageRequestBuilder.newBuilderWithSource(Uri.parse(path)).build(),
            path
        )
        .subscribe(cloneCallback, CallerThreadExecutor.getInstance())
}


fun detectFaceByGoogleApi(
    path: String,
    which: Int,
    resize: Boolean = true,
): Boolean {
    // Returns false only when the file is missing or no face is found; decode failures and
    // exceptions return true.
    if (FileUtil.exists(path).not()) {
        return false
    }
    var originBitmap: Bitmap? = null
    try {
        val options = BitmapFactory.Options()
        // android.media.FaceDetector only accepts RGB_565 bitmaps.
        options.inPreferredConfig = Bitmap.Config.RGB_565
        // A sample size of 4 decodes at a quarter of the width and height.
        if (resize) options.inSampleSize = 4
        Logger2.d("detectFaceByGoogleAPI#which=$which, resize=$resize".formatLog())
        originBitmap = BitmapFactory.decodeFile(path, options) ?: return true

        originBitmap.let { bitmap ->
            // the face detector needs an even width
            if (bitmap.width % 2 != 0) {
                // For example, a width of 1001 is cropped to 1000 columns, and the odd-width
                // original is recycled right away.
                originBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width - 1, bitmap.height)
                bitmap.recycle()
            }
        }

        originBitmap?.let {
            Logger2.d("detectFaceByGoogleAPI#width=${it.width}, height=${it.height}".formatLog())
            // The detector looks for at most one face, so one array slot is enough.
            val dctFace = FaceDetector(it.width, it.height, 1)
            val faceArray = arrayOfNulls<FaceDetector.Face>(1)

            dctFace.findFaces(it, faceArray)
            Logger2.d("detectFaceByGoogleAPI#result=${faceArray[0]}".formatLog())

            val success = faceArray[0] != null
            // Every completed detection is reported with its caller id, whether it succeeded or
            // not.
            DetectFaceByGoogleTrack.track(which, success)
            return success
        }
    } catch (e: Exception) {
        // The error is reported, and the image is treated as passing.
        CrashReport.postCatchedException(Exception("detectFaceByGoogleAPI#detect face by google api error.", e))
        return true
    } finally {
        // Recycles whichever bitmap is current, whether the decoded one or the cropped one, unless
        // it is already recycled.
        if (originBitmap != null && !originBitmap!!.isRecycled) {
            originBitmap!!.recycle()
        }
    }
    return true
}

/** A null text (a tag without a name) is empty. */
fun String?.ellipsize(
    maxLength: Int = 12,
    pattern: String = "...",
): String {
    if (this == null) return ""
    // maxLength must be at least 1, because index maxLength - 1 is read below.
    if (length <= maxLength) {
        return this
    }

    // If the last kept character is the low half of a surrogate pair, cutting at maxLength - 1
    // would split the pair, so all maxLength characters are kept instead.
    if (Character.isLowSurrogate(this[maxLength - 1])) {
        return substring(0, maxLength) + pattern
    }

    // Normally maxLength - 1 characters are kept: a 16-character text with maxLength 12 becomes
    // its first 11 characters plus "...".
    return substring(0, maxLength - 1) + pattern
}
