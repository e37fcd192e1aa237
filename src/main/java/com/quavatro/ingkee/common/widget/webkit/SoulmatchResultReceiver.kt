/*
 * Adapts ResultReceiver to a lambda: results arrive through a Handler on the creating thread's
 * looper, and a null bundle is replaced with an empty one.
 */
package com.quavatro.ingkee.common.widget.webkit

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

class SoulmatchResultReceiver(
    private val resultCallback : (resultCode: Int, resultData: Bundle) -> Unit
) : ResultReceiver(
    Handler()
) {

    public override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        val result = resultData ?: Bundle.EMPTY
        resultCallback.invoke(resultCode, result)
    }
}
