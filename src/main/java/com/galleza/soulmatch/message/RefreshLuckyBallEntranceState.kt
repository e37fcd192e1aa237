/*
 * Suspend wrapper that returns whatever fetchLuckyBallEntrance returns for this API.
 */
package com.galleza.soulmatch.message

import lib.app.feature.api.LuckyBallApi

internal suspend fun LuckyBallApi.refreshLuckyBallEntranceState() = this.fetchLuckyBallEntrance()
