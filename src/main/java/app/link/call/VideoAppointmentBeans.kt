package app.link.call

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import app.base.common.storage.path.AppStorage
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.link.model.VideoAppointmentInfoBean
import com.galleza.soulmatch.link.model.VideoDateSettingItemStatus
import com.galleza.soulmatch.util.ImageMediaBean
import com.galleza.soulmatch.util.VideoMediaBean
import java.io.File
import com.google.gson.annotations.SerializedName

// The beans of VideoAppointmentApi, in the server's field names.

/** The date status: [dateStatus] 1 dating, 2 not started, else punished; [errorText] the text the hall shows. */
class AppointmentStatusBean {
    @SerializedName("status")
    var dateStatus = 0

    @SerializedName("text")
    var errorText = ""
}

/** [status] 1 starts dating, 0 stops. */
class AppointmentApplyRequest(@SerializedName("status") val status: Int)

/** The changes of a date setting sent with update; a null field stays as it is. */
class AppointmentUpdateRequest(
    @SerializedName("price") val price: Int,
    @SerializedName("video_url") val videoUrl: String?,
    @SerializedName("cover_url") val coverUrl: String?,
    @SerializedName("photo_url") val photoUrl: String?
)

/** Evaluation tags [tags] (ids of like or dislike tags) that the user gives [targetUid] after the date call [liveId]. */
class AddEvaluateRequest(
    @SerializedName("target_uid") val targetUid: Int,
    @SerializedName("liveid") val liveId: String,
    @SerializedName("like_type") val likeType: Int,
    @SerializedName("tags") val tags: List<String>
)

/** The ids of the evaluations of me to delete. */
class DeleteEvaluateRequest(@SerializedName("ids") val ids: List<Int>)

class BarrageListBean {
    @SerializedName("barrages")
    var barrages: List<TagsBean> = emptyList()
}

/** The date clause. */
class ProtocolBean {
    @SerializedName("content")
    var content: String? = null
}

/** One page of the date hall. */
class AppointmentListBean {
    @SerializedName("list")
    var list: List<VideoAppointmentInfoBean> = emptyList()

    @SerializedName("has_next")
    var hasNext = false
}

/** One page of the evaluations of me ([tags] of one like type) and the counts of both types. */
class EvaluateTagsBean {
    @SerializedName("tags")
    var tags: List<TagsBean> = emptyList()

    @SerializedName("has_next")
    var hasNext = false

    @SerializedName("next_start")
    var nextStart = 0

    @SerializedName("like_num")
    var likeNum = 0

    @SerializedName("dislike_num")
    var dislikeNum = 0
}

/** The tags one may give after a date call. */
class EvaluateInfoBean {
    @SerializedName("like_tags")
    private var like: List<String>? = null

    @SerializedName("dislike_tags")
    private var dislike: List<String>? = null

    fun likeTags(): List<String> = like.orEmpty()

    fun dislikeTags(): List<String> = dislike.orEmpty()
}

/** Calls [userId], whose date is on offer. */
class AppointmentCallRequest(@SerializedName("target_uid") val userId: Int)

/** [state] 0 the call starts, 5 not enough coins, else [msg] says why not. */
class AppointmentCallResultBean {
    @SerializedName("state")
    var state = 0

    @SerializedName("msg")
    var msg: String? = null

    @SerializedName("live_id")
    var liveId: String? = null
}

/** A user's date setting as the server keeps it: the price offered and picked, the video, its cover, their reviews. */
open class AppointmentInfoBean {
    @SerializedName("prices")
    var prices: List<VideoDatePriceBean> = emptyList()

    /** The price per minute set on the server. */
    @SerializedName("price")
    var price = 0

    @SerializedName("video_path")
    var videoPath: String? = null

    @SerializedName("video_cover_url")
    var videoCoverUrl: String? = null

    @SerializedName("cover_path")
    var coverPath: String? = null

    /** Review of the video and of the cover: 0 passed, 1 under review, 2 refused. */
    @SerializedName("video_status")
    var videoReview = 0

    @SerializedName("cover_status")
    var coverReview = 0

    /** Whether the user's date is approved. */
    @SerializedName("is_video_date")
    var isVideoDate = false

    /** The price chosen on the settings page, the server's until one is chosen. */
    @Transient
    private var chosenPrice: Int? = null
    var selectedPrice: Int
        get() = chosenPrice ?: price
        set(value) {
            chosenPrice = value
        }
    val isPriceReady get() = selectedPrice != price

    val videoStatus get() = VideoDateSettingItemStatus.fromCode(videoReview)
    val coverStatus get() = VideoDateSettingItemStatus.fromCode(coverReview)

    /** The cover and the video newly picked on the settings page, and their urls once uploaded. */
    @Transient
    var photo: ImageMediaBean? = null
    @Transient
    var video: DateVideo? = null
    @Transient
    var photoUrl: String? = null
    @Transient
    var videoUrl: String? = null
    @Transient
    var coverUrl: String? = null
    val coverCover get() = photo
    val videoCover get() = video

    fun setCover(cover: ImageMediaBean) {
        photo = cover
    }

    fun setVideo(picked: VideoMediaBean) {
        video = DateVideo(picked.path, UserManager.ins().uid, System.currentTimeMillis())
    }

    fun toUpdate() = AppointmentUpdateRequest(selectedPrice, videoUrl, coverUrl, photoUrl)
}

/** A video picked for the date, and its first frame saved as its cover (made when first read). */
class DateVideo(val videoPath: String, val userId: Int, val timestamp: Long) {
    val coverPath: String by lazy {
        val file = File(AppStorage.path, "${userId}_$timestamp.jpg")
        val retriever = MediaMetadataRetriever()
        val frame = try {
            retriever.setDataSource(videoPath)
            retriever.getFrameAtTime(0)
        } catch (e: Exception) {
            null
        } finally {
            retriever.release()
        }
        frame?.let { bitmap -> file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        file.absolutePath
    }
}

typealias TagBean = TagsBean
typealias EvaluateInfo = EvaluateTagsBean
typealias EvaluateParam = AddEvaluateRequest
typealias EvaluateDeleteRequest = DeleteEvaluateRequest
