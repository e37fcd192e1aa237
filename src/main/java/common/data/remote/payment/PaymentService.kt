package common.data.remote.payment

import com.cynorex.network.ApiResult
import com.galleza.soulmatch.bean.PaymentCreateParam
import com.galleza.soulmatch.bean.PaymentListBean
import com.galleza.soulmatch.bean.PaymentOrder
import com.galleza.soulmatch.bean.SubscribeBean
import com.galleza.soulmatch.bean.SubscribeParam
import com.galleza.common.util.UserManager
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Coin top-ups: the packages on offer, pay orders, subscriptions and the client's pay result; `uid` is the signed-in user's. */
interface PaymentService {
    @GET("api/payment/list")
    suspend fun getPaymentList(@Query("uid") uid: Int = UserManager.ins().uid): PaymentListBean

    @POST("api/payment/order")
    suspend fun createOrder(@Body param: PaymentCreateParam, @Query("uid") uid: Int = UserManager.ins().uid): PaymentOrder

    @POST("api/payment/subscribe")
    suspend fun subscribe(@Body param: SubscribeParam): ApiResult<SubscribeBean>

    /** [order] is RSA-encrypted and hex encoded. */
    @FormUrlEncoded
    @POST("api/payment/result")
    suspend fun reportResult(
        @Field("order") order: String,
        @Field("status") status: String,
        @Field("result") result: String
    ): ApiResult<Any>
}
