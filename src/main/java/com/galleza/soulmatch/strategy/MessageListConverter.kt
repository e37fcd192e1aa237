/*
 * Treats any input as a list, converts it with MessageModels.fromList, and casts the result to O.
 */
package com.galleza.soulmatch.strategy

import androidx.arch.core.util.Function
import common.im.core.model.MessageModels

class MessageListConverter<I, O> : Function<I, O> {
    override fun apply(input: I): O {
        return MessageModels.fromList(input as List<*>) as O
    }
}
