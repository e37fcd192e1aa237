/*
 * Model that carries a network diagnose configuration as its data payload.
 */
package com.galleza.soulmatch

import com.quavatro.ingkee.common.plugin.model.BaseModel
import com.quavatro.ingkee.network.diagnose.api.NetworkDiagnoseConfig

data class HostUpdateData(val data: NetworkDiagnoseConfig) : BaseModel()
