/*
 * Forwards a lifecycle-bound user observation to the glue and returns the LiveData the glue gives.
 */
package infra.feature.core.repository.glue.observe

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.galleza.soulmatch.repository.user.UserModelWrapper
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue

/**
 * Holds no state; only the glue decides when the observer fires.
 */
object GlueObservers {
    /** Observes [glue]'s user while [owner] lives. */
    fun observeUser(glue: UserModelRepositoryGlue, owner: LifecycleOwner, observer: Observer<in UserModelWrapper>): LiveData<UserModelWrapper> =
        glue.observeUser(owner, observer)
}
