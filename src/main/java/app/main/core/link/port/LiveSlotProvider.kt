package app.main.core.link.port

/** The live room (and the user's slot in it) that a port sends for. */
interface LiveSlotProvider {
    fun getLive(): String

    fun getSlot(): Int
}
