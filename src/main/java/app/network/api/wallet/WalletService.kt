package app.network.api.wallet

import com.cynorex.network.ApiResult
import com.galleza.soulmatch.bean.WalletDataBean
import com.galleza.soulmatch.bean.WalletStatusBean
import retrofit2.http.GET

/** The signed-in user's wallet. */
interface WalletService {
    /** Whether the wallet's functions are open to this user. */
    @GET("api/wallet/status")
    suspend fun fetchWalletStatus(): ApiResult<WalletStatusBean>

    /** The balances: coins and points. */
    @GET("api/wallet/info")
    suspend fun fetchWalletDetails(): ApiResult<WalletDataBean>
}
