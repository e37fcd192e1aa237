package lib.app.common.account

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cynorex.network.ApiResult
import com.cynorex.network.RetrofitManager
import retrofit2.http.GET
import retrofit2.http.Query

/** Whether an account has a phone bound to it. */
object BindPhoneRepository {

    /** [bind] whether a phone is bound, [phone] which. */
    data class BindStatus(val bind: Boolean = false, val phone: String = "")

    interface BindPhoneApi {
        @GET("api/user/bind_status")
        suspend fun bindStatus(@Query("uid") uid: Int): ApiResult<BindStatus>
    }

    /** User [uid]'s binding, asked of the server; null when the answer failed. */
    fun bindStatus(uid: Int): LiveData<BindStatus?> = MutableLiveData<BindStatus?>().also { status ->
        RetrofitManager.request(BindPhoneApi::class.java, { bindStatus(uid) },
            success = { status.value = it.data }, fail = { status.value = null }, error = { status.value = null })
    }
}
