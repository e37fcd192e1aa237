/*
 * Sends one middle-ground report from the parameter's scene, item, position, behavior value, token
 * and expr on the calling thread. It then starts an empty main-dispatcher coroutine in the given
 * scope.
 */
package com.galleza.soulmatch

import base.framework.core.report.MiddleGroundReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TimelinePostActivityWorkOnIoTask5(
    private val scope: CoroutineScope,
    private val param: MiddleGroundParam,
) {
    operator fun invoke() {
        // A report that throws an Exception is swallowed silently, so the caller never sees the
        // failure.
        try {
            MiddleGroundReporter.report(param.sceneId, param.itemId, param.position, param.behaviorValue, param.token, param.expr)
        } catch (e: Exception) {
        }
        // The report has no follow-up work on the main thread.
        scope.launch(Dispatchers.Main) {
        }
    }
}
