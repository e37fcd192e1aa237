package i.n.b.b

import com.quavatro.inke.effects.IKCVEffectsListener

/**
 * The default bodies of IKCVEffectsListener (its desugared companion, shrunk): the listener's
 * optional callbacks do nothing unless overridden. `a` = onEffectPlayEnd, `b` = onGamePlay,
 * `c` = onTriggered.
 */
object a_2 {
    @JvmStatic
    fun a(listener: IKCVEffectsListener, effect: String?) = Unit

    @JvmStatic
    fun b(listener: IKCVEffectsListener, game: String?) = Unit

    @JvmStatic
    fun c(listener: IKCVEffectsListener, trigger: String?) = Unit
}
