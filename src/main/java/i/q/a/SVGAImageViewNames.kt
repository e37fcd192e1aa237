package i.q.a

import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.utils.SVGARange

// SVGAPlayer's SVGAImageView members, called by their shrunk names.

/** startAnimation() */
fun SVGAImageView.k() = startAnimation()

/** startAnimation(range) */
fun SVGAImageView.m(range: SVGARange?) = startAnimation(range)

/** stepToFrame(frame, andPlay) */
fun SVGAImageView.n(frame: Int, andPlay: Boolean) = stepToFrame(frame, andPlay)

/** stepToPercentage(percentage, andPlay) */
fun SVGAImageView.o(percentage: Double, andPlay: Boolean) = stepToPercentage(percentage, andPlay)

/** pauseAnimation() */
fun SVGAImageView.p() = pauseAnimation()
