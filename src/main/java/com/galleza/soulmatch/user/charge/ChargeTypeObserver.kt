/*
 * Highlights one of two payment-channel views from an observed Int: 1 selects the WeChat view, 2
 * the Alipay view, and null or any other value leaves both unchanged.
 */
package com.galleza.soulmatch.user.charge

import android.view.View
import androidx.lifecycle.Observer

class ChargeTypeObserver(private val wechatView: View, private val alipayView: View) : Observer<Int> {
    override fun onChanged(type: Int?) {
        if(type==null){
            return
        }
        if (type == 1){
            wechatView.isSelected = true
            alipayView.isSelected = false
        } else if (type == 2) {
            wechatView.isSelected = false
            alipayView.isSelected = true
        }
    }
}
