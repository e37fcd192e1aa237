/*
 * Receives HMS push events and push-state changes and only logs them, with no other action.
 */
package com.galleza.soulmatch.business.push.hpush

import android.content.Context
import android.os.Bundle
import com.huawei.hms.support.api.push.PushReceiver
import com.galleza.common.util.Logger2

class HMSPushEvent : PushReceiver() {

    override fun onEvent(context: Context?, event: PushReceiver.Event?, bundle: Bundle?) {
        Logger2.d("HMSPushReceiver.onEvent():$context, $event, $bundle")
    }

    override fun onPushState(context: Context?, state: Boolean) {
        Logger2.d("HMSPushReceiver.onPushState():$context, $state")
    }
}
