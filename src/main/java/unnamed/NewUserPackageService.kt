package unnamed

import com.cynorex.network.ApiResult
import com.galleza.common.util.UserManager
import com.google.gson.annotations.SerializedName
import retrofit2.http.GET
import retrofit2.http.Query

/** A new man's welcome package: how many messages he may still send free. */
interface NewUserPackageService {
    @GET("api/user/new_package")
    suspend fun getNewUserPackage(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<NewUserPackageBean>
}

class NewUserPackageBean(@SerializedName("package") val packageBean: PackageBean? = null) {
    class PackageBean(@SerializedName("free_msg_count") val freeMsgCount: Int = 0)
}
