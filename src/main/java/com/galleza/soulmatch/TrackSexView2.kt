package com.galleza.soulmatch

import com.galleza.soulmatch.track.TrackCompleteInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun CoroutineScope.trackSexView2() {
    // Same as trackSexView1 but sends "1"; an Exception from send() leaves result null.
    val result: Unit? = try {
        TrackCompleteInfo("1").send()
        Unit
    } catch (e: Exception) {
        null
    }
    // Hands the result back on the main thread; nothing is done with it there.
    this.launch(Dispatchers.Main) {
        result
    }
}
