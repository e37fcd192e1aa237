/*
 * Runs the given request, suspending until its execute call returns its result.
 */
package com.galleza.soulmatch

import lib.foundation.core.request.SuspendRequest

suspend fun initDataStep(request: SuspendRequest) = request.execute()
