// Stand-in: the charge and wallet part of the app's back end (packages, pay orders, subscriptions, pay-result reports,
// wallets), in memory. No payment service is behind it: an order is paid only when the payment service's notice
// would say so, which here is a test calling [ChargeBackend.markPaid].
package server

import java.security.MessageDigest
import java.util.UUID

/**
 * Coin packages and each user's wallet. Calls name their user by `uid` (query first, then body). An order is kept with
 * its user, package and manner; its coins reach the user's wallet once it is [markPaid].
 */
class ChargeBackend(private val server: BackendServer) {
    val state = State()

    class State {
        /** The packages on offer, in the order the sheet lists them. */
        val packages = mutableListOf(
            Package(1, 60, 600, "首充送60"),
            Package(2, 300, 3000, ""),
            Package(3, 980, 9800, "送20"),
            Package(4, 1980, 19800, "送50"),
            Package(5, 2980, 29800, ""),
            Package(6, 5180, 51800, "送200")
        )

        /** Pay orders by id. */
        val orders = LinkedHashMap<String, Order>()

        /** Subscriptions by sign id. */
        val subscriptions = LinkedHashMap<String, Subscription>()

        /** Pay-result reports as the app sent them: order (as sent), status, result. */
        val reports = mutableListOf<Map<String, String?>>()

        /** Coins each user has (uid to coins). */
        val gold = LinkedHashMap<Int, Int>()

        /** Points each user has earned (uid to points). */
        val points = LinkedHashMap<Int, Int>()
    }

    /** [gold] coins for [value] fen; [desc] is its bonus tag. */
    class Package(val id: Int, val gold: Int, val value: Int, val desc: String)

    class Order(val id: String, val uid: Int, val product: Package, val manner: String) {
        var paid = false
    }

    class Subscription(val signId: String, val uid: Int, val product: Package, val channel: String)

    init {
        // ChargeUtils.getPaymentList: the packages, and whether uid has paid an order before.
        server.route("/api/payment/list") { call ->
            val uid = user(call) ?: return@route missing()
            val charged = state.orders.values.any { it.uid == uid && it.paid }
            BackendServer.ok() + mapOf(
                "balance" to mapOf("haveCharged" to charged),
                "payments" to state.packages.map { mapOf("id" to it.id, "gold" to it.gold, "value" to it.value, "desc" to it.desc) }
            )
        }
        // ChargeUtils.createPaymentOrder: a new unpaid order; Alipay gets its order string, WeChat its prepay fields.
        server.route("/api/payment/order") { call ->
            val uid = user(call) ?: return@route missing()
            val product = state.packages.firstOrNull { it.id == call.int("productId") }
                ?: return@route BackendServer.fail(2001, "充值档位不存在")
            val manner = call.param("manner").orEmpty()
            if (manner != "alipay" && manner != "weixin") return@route BackendServer.fail(2002, "不支持的支付方式")
            val order = Order(UUID.randomUUID().toString().replace("-", ""), uid, product, manner)
            state.orders[order.id] = order
            val fields = if (manner == "alipay") {
                mapOf("sign_date" to "out_trade_no=${order.id}&total_amount=${"%.2f".format(product.value / 100.0)}&subject=金币${product.gold}")
            } else {
                val prepay = mapOf(
                    "partnerid" to "stand-in", "prepayid" to "wx${order.id}",
                    "noncestr" to UUID.randomUUID().toString().replace("-", ""),
                    "timestamp" to (System.currentTimeMillis() / 1000).toString()
                )
                prepay + ("sign" to digest(prepay.toSortedMap().entries.joinToString("&")))
            }
            BackendServer.ok() + mapOf("order" to order.id) + fields
        }
        // ChargeUtils.createSubscribe: Alipay signs at a uri, WeChat through its contract page.
        server.route("/api/payment/subscribe") { call ->
            val uid = user(call) ?: return@route missing()
            val product = state.packages.firstOrNull { it.id == call.int("productId") }
                ?: return@route BackendServer.fail(2001, "充值档位不存在")
            val channel = call.param("channel").orEmpty()
            val sub = Subscription(UUID.randomUUID().toString().replace("-", ""), uid, product, channel)
            state.subscriptions[sub.signId] = sub
            BackendServer.ok(
                if (channel == "alipay") mapOf("signId" to sub.signId, "uri" to "alipays://platformapi/startapp?sign_id=${sub.signId}")
                else mapOf(
                    "signId" to sub.signId, "appId" to call.param("openId").orEmpty(), "mchId" to "stand-in",
                    "nonce" to UUID.randomUUID().toString().replace("-", ""), "entrustId" to "entrust${sub.signId}"
                )
            )
        }
        // ChargeUtils.reportPayResult: kept as it was sent.
        server.route("/api/payment/result") { call ->
            state.reports += mapOf("order" to call.param("order"), "status" to call.param("status"), "result" to call.param("result"))
            BackendServer.ok()
        }
        // WalletUtils.getWalletStatus.
        server.route("/api/wallet/status") { call ->
            val uid = user(call) ?: return@route missing()
            BackendServer.ok(mapOf("chargeEnabled" to true, "withdrawEnabled" to ((state.points[uid] ?: 0) > 0)))
        }
        // WalletUtils.fetchWalletDetails.
        server.route("/api/wallet/info") { call ->
            val uid = user(call) ?: return@route missing()
            BackendServer.ok(mapOf("gold" to (state.gold[uid] ?: 0), "point" to (state.points[uid] ?: 0)))
        }
    }

    /** What the payment service's notice does: order [id] is paid and its coins go to its user's wallet. */
    fun markPaid(id: String) {
        val order = state.orders.getValue(id)
        if (order.paid) return
        order.paid = true
        state.gold[order.uid] = (state.gold[order.uid] ?: 0) + order.product.gold
    }

    private fun user(call: BackendServer.Call): Int? = call.int("uid")?.takeIf { it in server.users.state.users }

    private fun missing() = BackendServer.fail(1003, "用户不存在")

    private fun digest(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
