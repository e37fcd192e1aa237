package i.q.a

import com.opensource.svgaplayer.utils.SVGARange

/** SVGAPlayer's SVGARange(location, length) under its shrunk name. */
typealias j_2 = SVGARange
