package infra.feature.core.link.helper

import com.galleza.soulmatch.link.service.Link

/** Applies a changed link to the one in use, in place. */
object LinkUpdater {
    fun update(current: Link, changed: Link) {
        current.draw = changed.draw
        current.mix = changed.mix
        current.slot = changed.slot
    }
}
