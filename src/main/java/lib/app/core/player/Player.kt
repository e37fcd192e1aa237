package lib.app.core.player

import com.facebook.drawee.view.SimpleDraweeView

/** Plays the animation the view shows from its start, when it shows one. */
fun SimpleDraweeView.play() {
    controller?.animatable?.run {
        stop()
        start()
    }
}
