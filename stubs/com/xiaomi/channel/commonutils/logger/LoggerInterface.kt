// Stand-in: MiPush's logger interface (com.xiaomi.channel.commonutils.logger): where the SDK writes its log.
package com.xiaomi.channel.commonutils.logger

interface LoggerInterface {
    fun log(content: String)

    fun log(content: String, t: Throwable)
}
