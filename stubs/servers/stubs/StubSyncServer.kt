/*
 * Stand-in for the sync server (a service that can't be had here), on loopback at
 * https://api.sync-service.example/api/v1/sync. Keeps tasks, categories and locations per user
 * (bearer token from the sign-in stand-in): a push is accepted when its baseVersion is the stored
 * version and acknowledged as a conflict otherwise, in request order; deletions stay as
 * tombstones; every accepted change gets a sequence number, the sync token is the last one, and a
 * delta since a token is paged through a cursor.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsServer
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class StubSyncServer(
    private val auth: StubSignInProvider,
    private val address: String = "127.0.0.2",
) {
    /** Changes per response page, across the three resources. */
    @Volatile var pageSize: Int = 100
    /** How many sync requests were answered. */
    @Volatile var requests: Int = 0

    private class Record(val resource: String, val fields: JsonObject, val seq: Long)
    private class Store { var seq = 0L; val records = LinkedHashMap<String, Record>() }

    private val users = HashMap<String, Store>()
    private var server: HttpsServer? = null

    fun start() = apply { server = StubHttps.server(address, ::handle).also { it.start() } }

    fun stop() { server?.stop(0); server = null }

    /** The stored fields of a record, as the last accepted push left them. */
    @Synchronized fun record(user: String, resource: String, id: String): JsonObject? = users[user]?.records?.get("$resource/$id")?.fields

    private fun handle(exchange: HttpExchange) {
        if (exchange.requestURI.path != "/api/v1/sync" || exchange.requestMethod != "POST") {
            return StubHttps.respond(exchange, 404, """{"error":"not_found","message":"No such endpoint"}""")
        }
        val user = auth.userFor(StubHttps.bearer(exchange))
            ?: return StubHttps.respond(exchange, 401, """{"error":"unauthorized","message":"Missing or invalid access token"}""")
        val request = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
        val response = synchronized(this) {
            requests++
            sync(users.getOrPut(user) { Store() }, request)
        }
        StubHttps.respond(exchange, 200, response.toString())
    }

    private fun sync(store: Store, request: JsonObject): JsonObject {
        val cursor = request["pageCursor"]?.takeIf { it != JsonNull }?.jsonPrimitive?.content
        val accepted = RESOURCES.associateWith { resource ->
            // Pushed records count only on a round's first page.
            if (cursor != null) emptyList() else request[resource]?.jsonArray.orEmpty().map { push(store, resource, it.jsonObject) }
        }
        val since = request["since"]?.takeIf { it != JsonNull }?.jsonPrimitive?.content?.toLongOrNull() ?: 0L
        // The cursor pins the upper bound of the delta and the offset into it.
        val (upTo, offset) = cursor?.split(':')?.let { it[0].toLong() to it[1].toInt() } ?: (store.seq to 0)
        val delta = store.records.values.filter { it.seq in (since + 1)..upTo }.sortedBy { it.seq }
        val page = delta.drop(offset).take(pageSize)
        val hasMore = offset + page.size < delta.size
        return buildJsonObject {
            put("syncToken", upTo.toString())
            put("hasMore", hasMore)
            if (hasMore) put("nextPageCursor", "$upTo:${offset + page.size}")
            RESOURCES.forEach { resource ->
                put(resource, buildJsonObject {
                    put("accepted", JsonArray(accepted.getValue(resource)))
                    put("changed", JsonArray(page.filter { it.resource == resource }.map { it.fields }))
                })
            }
        }
    }

    /** Applies one pushed record when its baseVersion matches; either way acknowledges it. */
    private fun push(store: Store, resource: String, pushed: JsonObject): JsonObject {
        val id = pushed.getValue("id").jsonPrimitive.content
        val current = store.records["$resource/$id"]?.fields
        val currentVersion = current?.get("version")?.jsonPrimitive?.int ?: 0
        val baseVersion = pushed["baseVersion"]?.jsonPrimitive?.int ?: 0
        if (baseVersion != currentVersion) {
            return ack(id, currentVersion, current?.get("updatedAt") ?: JsonPrimitive(Instant.EPOCH.toString()), conflict = true)
        }
        val updatedAt = JsonPrimitive(Instant.now().truncatedTo(ChronoUnit.MILLIS).toString())
        val fields = JsonObject(pushed - "baseVersion" + mapOf("version" to JsonPrimitive(currentVersion + 1), "updatedAt" to updatedAt))
        store.records.remove("$resource/$id")
        store.records["$resource/$id"] = Record(resource, fields, ++store.seq)
        return ack(id, currentVersion + 1, updatedAt, conflict = false)
    }

    private fun ack(id: String, version: Int, updatedAt: kotlinx.serialization.json.JsonElement, conflict: Boolean) = buildJsonObject {
        put("id", id); put("version", version); put("updatedAt", updatedAt); put("conflict", conflict)
    }

    private companion object {
        val RESOURCES = listOf("tasks", "categories", "locations")
    }
}
