// Stand-in for the app's Alipay order signer: the merchant key is not part of this tree, so the order goes on unsigned and cannot be paid.
package infra.feature.common.alipay

class OrderSigner private constructor() {
    /** The order string to hand to Alipay: [orderInfo] as it came, without a signature. */
    fun sign(orderInfo: String): String = orderInfo

    companion object {
        val instance: OrderSigner by lazy { OrderSigner() }
    }
}
