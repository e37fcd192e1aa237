package lib.im.store.repo.base

import com.cynorex.message.repo.ImRepo
import io.objectbox.Box
import io.objectbox.BoxStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.reflect.KMutableProperty1

/** A write to the IM store; writes holding the same [mutex] run one at a time. */
abstract class BoxAction(val mutex: Mutex) {
    abstract fun reduce(store: BoxStore)

    /** Puts [entities], each in place of the stored one with the same [key]. */
    protected fun <T> putByKey(box: Box<T>, entities: List<T>, key: (T) -> Any?, id: KMutableProperty1<T, Long>) {
        val stored = box.getAll().associate { key(it) to id.get(it) }
        entities.forEach { entity -> stored[key(entity)]?.let { id.set(entity, it) } }
        box.put(entities)
    }
}

/** Runs the dispatched writes in order on the IM stores' one thread, each under its action's mutex. */
class BoxReducer(private val store: BoxStore) {
    private val scope = CoroutineScope(SupervisorJob() + ImRepo.dispatcher)

    fun dispatch(action: BoxAction) {
        scope.launch {
            action.mutex.withLock { action.reduce(store) }
        }
    }
}
