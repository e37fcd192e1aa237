package app.feature.common.repository.live.observe

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.galleza.soulmatch.repository.user.UserModelWrapper
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import androidx.lifecycle.Observer

/** Loads a user once. */
object UserModelLoader {
    /**
     * Fetches [glue]'s user from the server into the store and gives [observer] the stored copy (null: none), unless
     * [owner] is destroyed by then.
     */
    fun load(glue: UserModelRepositoryGlue, owner: LifecycleOwner, observer: Observer<UserModelWrapper>) {
        glue.load {
            if (owner.lifecycle.currentState != Lifecycle.State.DESTROYED) observer.onChanged(it)
        }
    }
}
