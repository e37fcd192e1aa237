package app.base.common.message

/** The live-room commands a [com.galleza.soulmatch.link.model.PortSender] sends and the server answers. */
enum class MessageCmd {
    进入房间,
    离开房间
}
