package com.galleza.soulmatch.http

import com.quavatro.ingkee.base.utils.ProguardKeep

/** One entry of a user's ranking of top givers (ApiUserCavalierBean.rank). */
class CavalierBean : ProguardKeep
