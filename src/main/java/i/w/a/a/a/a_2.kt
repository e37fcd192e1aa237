package i.w.a.a.a

import com.xiaomi.channel.commonutils.logger.LoggerInterface

/** MiPush's LoggerInterface under its shrunk name: `a(content, t)` = log(content, t). */
interface a_2 : LoggerInterface {
    fun a(content: String, t: Throwable)

    override fun log(content: String, t: Throwable) = a(content, t)
}
