/*
 * Stand-in for the payment API (the hosts in app.network.PhonePeHost), which these machines can't
 * reach: a small HTTP server on 127.0.0.1 for the tests and the example. Point the SDK at it with
 * System.setProperty("valdano.sdk.apiHost", stub.url). Its answers are computed from what it was
 * told (orders by token, saved instruments by mapping id, config) and from the request, and it
 * records every request it receives.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class PaymentApiStub : AutoCloseable {

    class Order(val orderId: String, val amountPaise: Long, val payee: String)

    class Received(val path: String, val authorization: String?, val body: String)

    // Orders by the token that the merchant's server got for them.
    val orders = ConcurrentHashMap<String, Order>()

    // Saved instruments by mapping id; a mapping id without any needs the user's consent first.
    val instruments = ConcurrentHashMap<String, JSONArray>()
    val requestInfo = ConcurrentHashMap<String, JSONObject>()

    // What GET <context path>/v1/sdk/config answers.
    @Volatile
    var config = JSONObject()

    @Volatile
    var instrumentsDelayMillis = 0L

    val received = CopyOnWriteArrayList<Received>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { handle(it) }
        executor = Executors.newCachedThreadPool()
        start()
    }

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun bodiesTo(pathEnd: String): List<JSONObject> =
        received.filter { it.path.endsWith(pathEnd) }.map { JSONObject(it.body) }

    fun events(): List<JSONObject> = bodiesTo("/v1/sdk/events").flatMap { batch ->
        batch.getJSONArray("events").let { events -> (0 until events.length()).map { events.getJSONObject(it) } }
    }

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.bufferedReader().readText()
        val path = exchange.requestURI.path
        val authorization = exchange.requestHeaders.getFirst("Authorization")
        received += Received(path, authorization, body)
        val order = authorization?.substringAfter(' ')?.let { orders[it] }
        val (code, answer) = when {
            path.endsWith("/v1/sdk/config") -> 200 to config
            path.endsWith("/v1/sdk/events") -> 200 to JSONObject().put("success", true)
            order == null -> 401 to JSONObject().put("message", "Unknown or missing token")
            path.endsWith("/v2/sdk/pay") -> pay(order, JSONObject(body), path)
            path.endsWith("/v2/sdk/saved-instruments") -> savedInstruments(JSONObject(body).optString("mappingId"))
            else -> 404 to JSONObject().put("message", "No such path: $path")
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun pay(order: Order, request: JSONObject, path: String): Pair<Int, JSONObject> {
        val type = request.optJSONObject("paymentMode")?.optString("type").orEmpty()
        val amount = "%d.%02d".format(order.amountPaise / 100, order.amountPaise % 100)
        return when {
            path.contains("/checkout/") ->
                200 to JSONObject().put("paymentModeType", "PAY_PAGE").put("redirectUrl", "$url/checkout/page?orderId=${order.orderId}")
            type == "UPI_INTENT" || type == "PPE_INTENT" -> 200 to JSONObject()
                .put("paymentModeType", type)
                .put("intentUrl", "upi://pay?pa=${order.payee}&am=$amount&tr=${order.orderId}")
            type == "UPI_COLLECT" -> 200 to JSONObject().put("paymentModeType", type).put("orderId", order.orderId)
            else -> 400 to JSONObject().put("message", "Unsupported payment mode: $type")
        }
    }

    private fun savedInstruments(mappingId: String): Pair<Int, JSONObject> {
        Thread.sleep(instrumentsDelayMillis)
        val list = instruments[mappingId] ?: return 200 to JSONObject()
            .put("type", "CONSENT_INTENT")
            .put("intentUrl", "ppe://linkinstruments?mappingId=$mappingId")
        return 200 to JSONObject()
            .put("type", "SAVED_INSTRUMENTS")
            .put("instrumentList", list)
            .put("requestInfo", requestInfo[mappingId] ?: JSONObject())
    }

    override fun close() = server.stop(0)
}
