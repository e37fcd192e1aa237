// Stand-in: the MSA OAID SDK (com.bun, a vendor SDK that can't be had). The ids a supporting device hands out.
package com.bun.supplier

interface IdSupplier {
    fun getOAID(): String?
    fun getVAID(): String?
    fun getAAID(): String?
}
