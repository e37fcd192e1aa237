package app.network.api.wallet

import com.cynorex.network.ApiResult
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.bean.WalletDataBean
import com.galleza.soulmatch.bean.WalletStatusBean
import retrofit2.http.GET
import retrofit2.http.Query

/** The signed-in user's wallet. */
interface WalletService {
    /** Whether the wallet's functions are open to this user. */
    @GET("api/wallet/status")
    suspend fun fetchWalletStatus(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<WalletStatusBean>

    /** The balances: coins and points. */
    @GET("api/wallet/info")
    suspend fun fetchWalletDetails(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<WalletDataBean>
}
