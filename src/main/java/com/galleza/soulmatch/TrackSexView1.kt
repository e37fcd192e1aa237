package com.galleza.soulmatch

import com.galleza.soulmatch.track.TrackCompleteInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun CoroutineScope.trackSexView1() {
    // send() runs on the caller's thread; any Exception is swallowed, leaving result null instead
    // of Unit.
    val result: Unit? = try {
        TrackCompleteInfo("2").send()
        Unit
    } catch (e: Exception) {
        null
    }
    // Hands the result back on the main thread; nothing is done with it there.
    this.launch(Dispatchers.Main) {
        result
    }
}
