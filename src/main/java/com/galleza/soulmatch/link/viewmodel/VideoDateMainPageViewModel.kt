/*
 * Runs a video dating hall. It pages through date offers filtered by an age range and a province
 * flag, starting from values saved in prefs, and tracks the user's own dating status. loadFirst
 * and loadMore send the same query and differ only in the action code they pass. Each page is
 * posted to data with a flag that tells the list whether to append it. toggleDate and
 * getDateStatus both turn a server code into dateStatus through VideoDateStatus.fromCode. The
 * companion's dateUser calls one offer, and a static flag drops a second call made while one is
 * still pending.
 */
package com.galleza.soulmatch.link.viewmodel

import app.link.call.AppointmentCallRequest
import app.link.call.AppointmentApplyRequest as ApplyAppointmentRequest
import app.link.call.VideoAppointmentApi
import app.feature.common.prefs.PrefStore as SharedPrefs
import com.galleza.common.util.Logger2 as Logger
import com.galleza.soulmatch.base.BaseViewModel
import com.galleza.soulmatch.link.model.VideoAppointmentInfoBean
import com.galleza.soulmatch.logMessage
import com.galleza.soulmatch.util.reqBooth
import com.galleza.soulmatch.repository.user.UserModelRepository
import com.galleza.soulmatch.repository.utils.toEntity
import com.cynorex.network.RetrofitManager
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope

class VideoDateMainPageViewModel : BaseViewModel() {
    /**
     * The Boolean is true for a page to append (from loadMore) and false for a list that replaces
     * the old one (from loadFirst).
     */
    val data = MutableLiveData<Pair<Boolean, List<VideoAppointmentInfoBean>>>()
    val dateStatus = MutableLiveData<Pair<VideoDateStatus, String>>(Pair(VideoDateStatus.UN_START, "开始约会"))
    val hasMore = MutableLiveData<Boolean>(true)
    /**
     * Blocks a second toggleDate while one is in flight; it is cleared in complete, so it resets
     * after success or failure.
     */
    private var datingReq = false

    var isBoy = false //是否是男性

    private var ageRange: IntRange
    private var location: String

    init {
        // 17 and 51 are used only when no bounds were saved; setFilter later changes these fields
        // without writing them back.
        val ageLow = dateSp.get("age_low", 17)
        val ageHigh = dateSp.get("age_high", 51)
        ageRange = ageLow..ageHigh
        location = dateSp.get("location", "province")
    }

    enum class VideoDateStatus {
        UN_START,
        DATING,
        PUNISHMENT;

        companion object {
            /**
             * For example, 1 gives DATING and 2 gives UN_START, while 0, negatives or any other
             * code fall to PUNISHMENT.
             */
            fun fromCode(code: Int): VideoDateStatus {
                return when (code) {
                    1 -> DATING
                    2 -> UN_START
                    else -> PUNISHMENT
                }
            }
        }
    }

    fun loadFirst(action: Int) {
        reqBooth(VideoAppointmentApi::class.java, {
            // "province" is sent as 1 and any other location as 0, and action passes through
            // unchanged, such as 3 from setFilter or 2 from loadMore.
            queryAppointments(ageRange.first, ageRange.last, if (location == "province") 1 else 0, action)
        }, complete = {
            if (it != null && it.errorCode == 0) {
                val page = it.data
                keepUsers(page?.list)
                this.data.postValue(Pair(false, page?.list ?: ArrayList()))
                hasMore.postValue(page?.hasNext ?: false)
            } else {
                data.postValue(Pair(false, ArrayList()))
                hasMore.postValue(false)
            }
        })
    }

    fun loadMore() {
        reqBooth(VideoAppointmentApi::class.java, {
            queryAppointments(ageRange.first, ageRange.last, if (location == "province") 1 else 0, 2)
        }, success = {
            val page = it.data
            keepUsers(page?.list)
            if (page != null) {
                // A successful response with no page posts nothing here.
                this.data.postValue(Pair(true, page.list))
                hasMore.postValue(page.hasNext)
            }
        }, complete = {
            // A failed page posts nothing new, but the footer still has to stop.
            if (it == null || it.errorCode != 0) data.postValue(Pair(true, ArrayList()))
        })
    }

    /** Stores the users who offer these dates, so the hall shows their nick, age and place. */
    private fun keepUsers(list: List<VideoAppointmentInfoBean>?) {
        // Offers without a user object are skipped.
        list?.forEach { bean -> bean.user?.let { UserModelRepository.instance.put(it.toEntity()) } }
    }

    fun setFilter(ageRange: IntRange, location: String) {
        Logger.info(logMessage("videoDate filter change ageRange: $ageRange, location: $location"))
        var isChanged = false
        // IntRange equality compares both bounds, so passing 17..51 again leaves isChanged false
        // and no reload is made.
        if (this.ageRange != ageRange) {
            this.ageRange = ageRange
            isChanged = true
        }
        if (this.location != location) {
            this.location = location
            isChanged = true
        }
        if (isChanged) {
            loadFirst(3)
        }
    }

    fun toggleDate(fail: (errorCode: Int?, errorMsg: String) -> Unit) {
        Logger.info(logMessage("videoDate toggleDate datingReq: " + datingReq + ", dateStatus: " + dateStatus.value))
        if (datingReq) {
            return
        }
        datingReq = true
        // Sends 0 to stop only when the status is DATING; UN_START, PUNISHMENT or no value yet all
        // send 1.
        reqBooth(VideoAppointmentApi::class.java, { applyAppointment(ApplyAppointmentRequest(if (dateStatus.value?.first == VideoDateStatus.DATING) 0 else 1)) }, success = {
            val data = it.data
            if (data != null) {
                dateStatus.postValue(Pair(VideoDateStatus.fromCode(data.dateStatus), data.errorText))
            }
        }, failed = {
            fail.invoke(it.errorCode, it.errorMsg ?: "")
        }, complete = {
            datingReq = false
        })
    }

    fun getDateStatus() {
        // Status is fetched only when isBoy is false.
        if(isBoy) {
            return
        }
        reqBooth(VideoAppointmentApi::class.java, { checkStatus() }, success = {
            val data = it.data
            if (data != null) {
                dateStatus.postValue(Pair(VideoDateStatus.fromCode(data.dateStatus), data.errorText))
            }
        }, exception = {

        })
    }

    companion object {
        /**
         * Shared by every instance and read once per view model in init.
         */
        val dateSp = SharedPrefs("video_data")

        /**
         * Static, so the guard covers dateUser calls from every screen, not just one view model.
         */
        var dating = false

        fun dateUser(scope: CoroutineScope, bean: VideoAppointmentInfoBean, success: (bean: VideoAppointmentInfoBean) -> Unit, fail: (bean: VideoAppointmentInfoBean, errorCode: Int?, errorMsg: String) -> Unit) {
            Logger.info(logMessage("videoDate dateUser userId: " + bean.userId + ", dating: " + dating))
            if (dating) {
                return
            }
            dating = true
            RetrofitManager.request(VideoAppointmentApi::class.java, { doAppointmentCall(AppointmentCallRequest(bean.userId)) }, {
                Logger.info(logMessage("videoDate date success"))
                // Only state 0 counts as success; any other state, or missing data, goes to fail
                // with that state or -1.
                if (it.data != null && it.data?.state == 0) {
                    success.invoke(bean)
                } else {
                    fail.invoke(bean, it.data?.state ?: -1, it.data?.msg ?: "")
                }
            }, {
                Logger.info(logMessage("videoDate date fail errorMsg: " + it.errorMsg))
                fail.invoke(bean, it.errorCode, it.errorMsg ?: "")
            }, {
                // Runs after either outcome, so later calls are accepted again.
                dating = false
            }, lifecycleCoroutineScope = scope)
        }
    }
}
