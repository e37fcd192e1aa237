package support.livedata

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/** A LiveData a request's answer is put into when it comes. */
class ResponseLiveData<T> : MutableLiveData<T>() {
    fun update(response: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) value = response else postValue(response)
    }
}
