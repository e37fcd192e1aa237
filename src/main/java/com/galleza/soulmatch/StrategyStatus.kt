package com.galleza.soulmatch

/** The state of a list's last load: done, done with nothing to show, or failed. */
enum class StrategyStatus {
    IDLE,
    EMPTY,
    NETWORK_ERROR
}
