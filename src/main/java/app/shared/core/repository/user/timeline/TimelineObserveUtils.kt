package app.shared.core.repository.user.timeline

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.galleza.soulmatch.repository.entity.UserTimelineEntity

object TimelineObserveUtils {
    /**
     * The changes of post [postId] among [source]'s (a user's posts), given to [observer] while the answer is what
     * [cache] holds under "timeline" (the caller puts it there), so a row follows one post at a time.
     */
    fun observe(source: LiveData<UserTimelineEntity>, cache: MutableMap<String, LiveData<*>>, postId: String,
                observer: Observer<UserTimelineEntity>): LiveData<UserTimelineEntity> {
        return MediatorLiveData<UserTimelineEntity>().apply {
            addSource(source) { if (it?.postId == postId && cache["timeline"] === this) value = it }
            observeForever(observer)
        }
    }
}
