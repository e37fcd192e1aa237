package com.galleza.soulmatch.bean

/** Whether charging and withdrawing are open in the wallet. */
data class WalletStatusBean(val chargeEnabled: Boolean, val withdrawEnabled: Boolean)
