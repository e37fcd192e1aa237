package i.q.a

import com.opensource.svgaplayer.SVGAVideoEntity

/** SVGAPlayer's SVGAVideoEntity under its shrunk name. */
typealias l_2 = SVGAVideoEntity
