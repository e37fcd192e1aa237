package shared.app.core.data.live.factory

import androidx.lifecycle.LiveData
import com.galleza.soulmatch.repository.user.glue.ObservableLiveData
import rx.Observable

object ObservableLiveDataFactory {
    /** A LiveData of [source] that starts with what [fallback] gives (the stored value), if anything. */
    fun <T> create(source: Observable<T>, fallback: () -> T?): LiveData<T> =
        ObservableLiveData(source).apply { fallback()?.let { postValue(it) } }
}
