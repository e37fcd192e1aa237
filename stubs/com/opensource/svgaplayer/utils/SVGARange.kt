// Stand-in for SVGAPlayer (com.opensource.svgaplayer), not served by the registries: the frame range to play.
package com.opensource.svgaplayer.utils

class SVGARange(val location: Int, val length: Int)
