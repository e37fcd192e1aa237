package core.app.chat

/** The group chat a sheet works on. */
interface ChatProvider {
    fun getChatId(): Int
}
