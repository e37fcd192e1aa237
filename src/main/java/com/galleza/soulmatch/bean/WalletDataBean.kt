package com.galleza.soulmatch.bean

/** The wallet's balances: coins ([gold]) to spend and points ([point]) earned. */
data class WalletDataBean(val gold: Int = 0, val point: Int = 0)
