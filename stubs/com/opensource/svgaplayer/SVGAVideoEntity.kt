// Stand-in for SVGAPlayer (com.opensource.svgaplayer): a parsed animation. This stand-in decodes no
// images or shapes; it keeps the timing the player needs.
package com.opensource.svgaplayer

class SVGAVideoEntity(val frames: Int, val FPS: Int)
