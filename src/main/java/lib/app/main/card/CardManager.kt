package lib.app.main.card

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cynorex.network.ApiResult
import com.cynorex.network.RetrofitManager
import com.galleza.soulmatch.bean.VoiceCardFeedBean
import retrofit2.http.GET
import retrofit2.http.Query

/** Voice cards by id, fetched once each and kept until [prepare] starts afresh. */
object CardManager {
    interface CardApi {
        @GET("api/card/info")
        suspend fun getCard(@Query("card_id") cardId: Int): ApiResult<VoiceCardFeedBean>
    }

    private val cards = HashMap<Int, MutableLiveData<VoiceCardFeedBean?>>()

    /** Forgets the kept cards, so each is fetched again. */
    fun prepare() {
        cards.clear()
    }

    /** Card [cardId]; null once the back end answers that it has none. */
    fun getCard(cardId: Int): LiveData<VoiceCardFeedBean?> = cards.getOrPut(cardId) {
        MutableLiveData<VoiceCardFeedBean?>().also { card ->
            RetrofitManager.request(CardApi::class.java, { it.getCard(cardId) },
                success = { result: ApiResult<VoiceCardFeedBean> -> card.postValue(result.data) },
                fail = { card.postValue(null) })
        }
    }
}
