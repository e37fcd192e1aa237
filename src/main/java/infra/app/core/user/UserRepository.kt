package infra.app.core.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.feature.common.api.UserApi
import com.cynorex.network.RetrofitManager
import com.galleza.soulmatch.bean.UserDataBean
import com.galleza.soulmatch.util.getGson
import com.quavatro.ingkee.common.plugin.model.UserModel

/** Users looked up on the server. */
object UserRepository {
    /** The user whose uid is [uid] (digits), or null when there is none or the lookup failed. */
    fun searchByUid(uid: String): LiveData<UserModel?> {
        val result = MutableLiveData<UserModel?>()
        val id = uid.toIntOrNull() ?: return result.apply { value = null }
        RetrofitManager.request(UserApi::class.java, { getUserInfo(id) }, success = { body: UserDataBean ->
            result.value = runCatching { getGson().fromJson(body.data, UserModel::class.java) }.getOrNull()
        }, fail = { result.value = null }, error = { result.value = null })
        return result
    }
}
