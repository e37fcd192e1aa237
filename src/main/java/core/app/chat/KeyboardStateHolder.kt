package core.app.chat

/** Whether the soft keyboard is up in the chat. */
object KeyboardStateHolder {
    @Volatile
    var isShowing = false
        private set

    fun setShowing(showing: Boolean) {
        isShowing = showing
    }
}
