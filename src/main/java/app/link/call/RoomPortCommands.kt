/*
 * Builds room signalling messages on a PortSender. Each one starts from newMessage with a command
 * string and the caller's seq, adds the live id and the current user id, then sends. Only entering
 * and leaving go through sendCmd with a MessageCmd; the others go through send.
 */
package app.link.call

import com.galleza.soulmatch.link.model.PortSender
import app.base.common.message.MessageCmd
import com.galleza.common.util.UserManager

/**
 * 进入房间
 */
fun enterRoom(sender: PortSender, liveId: String, seq: Long) {
    // The seq is passed through unchanged, so the caller chooses the sequence numbering.
    sender.newMessage("c.jr", seq).also {
        it.put("liveid", liveId)
        it.put("userid", UserManager.ins().getUid())
    }.also {
        sender.sendCmd(MessageCmd.进入房间, it)
    }
}

/**
 * 离开房间
 */
fun leaveRoom(sender: PortSender, liveId: String, seq: Long) {
    // leaveRoom is the only command here that resets the sender, and it does so before building
    // the leave message.
    sender.reset()
    sender.newMessage("c.lr", seq).also {
        it.put("liveid", liveId)
        it.put("userid", UserManager.ins().getUid())
    }.also {
        sender.sendCmd(MessageCmd.离开房间, it)
    }
}

/**发送心跳*/
fun sendHeartBeat(sender: PortSender, liveId: String, slot: Int, seq: Long) {
    // The heartbeat adds the caller's slot index to the usual live id and user id.
    sender.newMessage("c.lka", seq)
        .also {
            it.put("liveid", liveId)
            it.put("userid", UserManager.ins().getUid())
            it.put("slot", slot)
        }
        .let {
            sender.send(data = it)
        }
}

/**设置本端静音*/
fun setMute(
    sender: PortSender, liveId: String, seq: Long, isOpenMute: Boolean
) {
    sender.newMessage("c.mt", seq).also {
        it.put("liveid", liveId)
        it.put("userid", UserManager.ins().getUid())
        // The boolean is sent as 1 or 0, and op_uid is the current user, so the operator is always
        // the local user.
        it.put("mute", if (isOpenMute) 1 else 0)
        it.put("op_uid", UserManager.ins().getUid())
    }.also {
        sender.send(data = it)
    }
}

/**
 * c.hem
 * [slt] 用户槽位索引
 */
fun quitRoom(sender: PortSender, liveId: String, slt: Int, seq: Long) {
    sender.newMessage("c.hem", seq).also {
        it.put("liveid", liveId)
        it.put("userid", UserManager.ins().getUid())
        it.put("slt", slt)
        // Both userid and to are the current user's uid, alongside the given slot index.
        it.put("to", UserManager.ins().getUid())
    }.also {
        sender.send(data = it)
    }
}
