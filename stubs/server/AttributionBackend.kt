// Stand-in: the JL attribution service (an ad service that can't be had), in memory: each report is recorded as sent
// and answered with the service's success code.
package server

import com.google.gson.JsonObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The JL SDK's reports, at the paths its `Urls` names (activation, its provider callback, register, real register,
 * order, pay check, events). Each one is kept in [state] with the form it carried and answered `{"code": 1000,
 * "msg": "", "data": ""}`, which the SDK's RequestApi reads as success. `data` would be the encrypted answer: the
 * SDK's keys are not in the tree, so it stays empty and the SDK goes on without an answer.
 */
class AttributionBackend(server: BackendServer) {
    val state = State()

    class State {
        /** The reports received, oldest first. */
        val reports = CopyOnWriteArrayList<Report>()

        /** The paths reported to, oldest first. */
        fun paths(): List<String> = reports.map { it.path }
    }

    /** One report: where it was sent and its form (`data`, `time`, `sign`). */
    class Report(val path: String, val form: JsonObject)

    init {
        for (path in listOf(
            "/v1/active/sdk_active", "/v1/channel/$PROVIDER/activeCallback", "/v1/login/third_part_login",
            "/v1/login/real_reg", "/v1/transfer/order", "/v1/channel/$PROVIDER/payCallbackCheck", "/v1/log/event"
        )) {
            server.route(path) { call ->
                state.reports += Report(call.path, call.body)
                mapOf("code" to 1000, "msg" to "", "data" to "")
            }
        }
    }

    companion object {
        /** The attribution provider of the app (ProviderManager), whose name the callback paths carry. */
        const val PROVIDER = "default"
    }
}
