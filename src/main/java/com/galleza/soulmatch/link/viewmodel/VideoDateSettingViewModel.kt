/*
 * Backs a video-date appointment settings screen: it loads the current settings from
 * VideoAppointmentApi, supplies the clause text and submits edits. reqSettingInfo stores one
 * fetched object in both settingInfo and localSettingInfo. The screen edits localSettingInfo.
 * uploadSetting then uploads its photo, video and cover on the IO dispatcher, writes the returned
 * URLs back into it and sends it as an update. uploadSetting does nothing until a settings fetch
 * has succeeded.
 */
package com.galleza.soulmatch.link.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galleza.imagepipeline.ImageOptimizer
import com.galleza.soulmatch.base.BaseViewModel
import com.galleza.soulmatch.formatLog
import com.galleza.soulmatch.networkretrofit.UploadType
import com.galleza.soulmatch.util.getOptimizedImagePath
import com.galleza.soulmatch.util.reqViewModel
import com.quavatro.meelivevideo.VideoEffect
import app.link.call.VideoAppointmentApi
import app.link.call.AppointmentInfoBean as VideoSettingInfo
import com.cynorex.network.ApiErrorType
import com.galleza.common.util.GlobalContext as AppContext
import app.base.common.storage.path.AppStorage
import com.galleza.common.util.Logger2
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VideoDateSettingViewModel : BaseViewModel() {
    companion object {
        const val APPOINTMENT = "appointment"

        /**
         * Reads the APPOINTMENT key from dateSp and reports false when the key has never been
         * written.
         */
        fun isAppointmentSet(): Boolean =
            VideoDateMainPageViewModel.dateSp.get(APPOINTMENT, false)
    }

    /**
     * Holds the same instance that settingInfo carries after a fetch, so changes made here also
     * show in the object held by settingInfo. It stays null until the first successful fetch.
     */
    var localSettingInfo: VideoSettingInfo? = null
    val settingInfo = MutableLiveData<VideoSettingInfo>()

    fun markSubmitAppointment() {
        // Writes false under the key that isAppointmentSet reads, then reloads the settings from
        // the server.
        VideoDateMainPageViewModel.dateSp.put(APPOINTMENT, false, true)
        reqSettingInfo()
    }

    fun reqSettingInfo() {
        reqViewModel(
            VideoAppointmentApi::class.java,
            {
                this.getInfo()
            },
            onSuccess = {
                val value = it.data
                if (value != null) {
                    // A response with null data leaves both the LiveData and the local copy
                    // unchanged.
                    settingInfo.value = value
                    localSettingInfo = value
                }
            },
            onFinish = null,
            errorType = ApiErrorType::class.java
        )
    }

    fun reqVideoAppointment(): LiveData<String> {
        val liveData = MutableLiveData<String>()
        // The bundled clause is shown until the server version arrives
        viewModelScope.launch {
            val time = System.currentTimeMillis()
            AppContext.resources.assets.open("video_date_clause").reader().buffered().use {
                val builder = StringBuilder()
                var line: String?
                do {
                    line = it.readLine()
                    // Reading stops at the end of the asset; blank lines between paragraphs stay.
                    if (line == null) break
                    builder.append(line)
                    builder.append("\n")
                } while (true)
                Logger2.debug("videoDateTime read clause loacal time: ${System.currentTimeMillis() - time}".formatLog())
                // The asset text is used only if the server text has not already been set, so the
                // server version wins whichever request finishes first.
                if (liveData.value == null) {
                    liveData.value = builder.toString()
                }
            }
        }
        // This second timestamp times the network fetch separately from the asset read above.
        val time = System.currentTimeMillis()
        reqViewModel(VideoAppointmentApi::class.java, {
            this.fetchProtocol()
        }, onSuccess = {
            val contractContent = it.data?.content
            if (contractContent != null) {
                Logger2.debug("videoDateTime req clause local time: ${System.currentTimeMillis() - time}".formatLog())
                // If the server returns null content, the bundled text stays on screen.
                liveData.value = contractContent
            }
        }, onFinish = null, errorType = ApiErrorType::class.java)
        return liveData
    }

    fun uploadSetting(
        uploadSettingSuccess: (String, Boolean) -> Unit,
        uploadSettingFail: (String) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val time = System.currentTimeMillis()
            val photo = localSettingInfo?.photo
            if (photo != null) {
                // The local photo file is uploaded first, and its URL replaces photoUrl before the
                // update request is built.
                val uploadResult = UploadType.IMAGE.uploadSync(photo.path)
                // A failed upload ends the submission: nothing is updated and success is not reported.
                if (uploadResult == null || !uploadResult.isSuccess) {
                    launch(Dispatchers.Main) {
                        uploadSettingFail("\u8bbe\u7f6e\u4e0a\u4f20\u5931\u8d25")
                    }
                    return@launch
                }
                localSettingInfo?.photoUrl = uploadResult.url
            }
            val video = localSettingInfo?.video
            if (video != null) {
                val coverPath = ImageOptimizer.getOptimizedImagePath(video.coverPath)
                val tempFilePath =
                    AppStorage.path + "/${video.userId}_${video.timestamp}.mp4"
                val convert = VideoEffect.convertVideoMp4(
                    video.videoPath,
                    tempFilePath,
                    576,
                    1024,
                    2400,
                    30,
                    5
                ) == 0
                // If conversion fails, the temp file may not exist and its length reads as 0,
                // which is why convert is also checked. For example, a 10 MB source and a 4 MB
                // result give compressed = true, and the 4 MB file is uploaded.
                val compressed = File(tempFilePath).length() < File(video.videoPath).length()
                // Upload the transcoded file only if conversion worked and made it smaller
                val uploadResult = UploadType.VIDEO.uploadSync(
                    if (convert && compressed) tempFilePath else video.videoPath
                )
                // The cover is uploaded even when the video upload has already failed. Both must
                // succeed before either URL is stored.
                val coverUploadResult = UploadType.IMAGE.uploadSync(coverPath)
                if (uploadResult != null && uploadResult.isSuccess && coverUploadResult != null && coverUploadResult.isSuccess) {
                    localSettingInfo?.videoUrl = uploadResult.url
                    localSettingInfo?.coverUrl = coverUploadResult.url
                } else {
                    launch(Dispatchers.Main) {
                        uploadSettingFail("\u8bbe\u7f6e\u4e0a\u4f20\u5931\u8d25")
                    }
                    return@launch
                }
            }
            // If no settings were ever fetched, no request is sent and neither callback runs.
            localSettingInfo?.let { info ->
                reqViewModel(VideoAppointmentApi::class.java, {
                    this.updateAppointment(info.toUpdate())
                }, onSuccess = {
                    Logger2.debug("videoDateTime uploadMedia time: ${System.currentTimeMillis() - time}".formatLog())
                    uploadSettingSuccess(
                        it.message ?: "",
                        info.isVideoDate && info.video == null && info.photo == null
                    )
                }, onError = {
                    Logger2.debug("videoDateTime uploadMedia time: ${System.currentTimeMillis() - time}".formatLog())
                    uploadSettingFail(it.message ?: "\u8bbe\u7f6e\u4e0a\u4f20\u5931\u8d25")
                })
            }
        }
    }
}
