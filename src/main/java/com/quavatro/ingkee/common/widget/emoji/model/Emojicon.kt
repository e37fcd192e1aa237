package com.quavatro.ingkee.common.widget.emoji.model

/** One emoji of the panel: the text it types. */
class Emojicon(val emoji: String)
