package com.galleza.common.network.domain.entity

/** The host map the back end answers: `{"code": 0, "data": {"App_HOST": "http://...", "SLB": "ip1,ip2"}}`. */
class DomainBean {
    @JvmField
    var code: Int = 0

    @JvmField
    var data: HashMap<String, String>? = null
}
