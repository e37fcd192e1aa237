// Stand-in: the MSA OAID SDK (com.bun). Receives the ids once the SDK has them.
package com.bun.supplier

interface IIdentifierListener {
    fun OnSupport(supported: Boolean, idSupplier: IdSupplier?)
}
