package common.app.core.repository.user.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.galleza.soulmatch.repository.user.UserRelationRepository
import com.galleza.soulmatch.repository.user.UserRelationWrapper

/** Observes the relation to [targetId] while [owner] lives; returns the LiveData observed. */
fun UserRelationRepository.observeRelation(
    targetId: Int, owner: LifecycleOwner, observer: Observer<in UserRelationWrapper>
): LiveData<UserRelationWrapper> = relationOf(targetId).also { it.observe(owner, observer) }
