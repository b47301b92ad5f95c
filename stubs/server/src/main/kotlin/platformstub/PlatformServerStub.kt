// Stand-in for the platform's server, which can't be had here: the signalling server and a call
// host, speaking the wire of shared/PROTOCOL.md over socket.io (netty-socketio). It keeps real
// rooms and routes between the users connected to it; nothing is canned. Tests and the example
// start it in-process on loopback; `main` starts it from the command line.
package platformstub

import com.corundumstudio.socketio.AckRequest
import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.MultiTypeArgs
import com.corundumstudio.socketio.SocketIOClient
import com.corundumstudio.socketio.SocketIOServer
import com.corundumstudio.socketio.Transport
import com.corundumstudio.socketio.protocol.Event
import com.corundumstudio.socketio.protocol.JacksonJsonSupport
import io.netty.buffer.ByteBufInputStream
import java.net.ServerSocket
import java.time.Instant
import java.util.UUID

typealias Json = Map<String, Any?>

class PlatformServerStub(
    private val appIds: Set<String>,
    signallingPort: Int = 0,
    callHostPort: Int = 0
) {
    val signallingPort = signallingPort.takeIf { it > 0 } ?: freePort()
    val callHostPort = callHostPort.takeIf { it > 0 } ?: freePort()
    val url get() = "http://$HOST:$signallingPort"

    /** The versioning details sent with every authentication (default: not deprecated). */
    @Volatile
    var versioning: Json = mapOf("deprecated" to false, "deprecatedFrom" to null, "endOfSupport" to null)

    /** Set past its end of support, the stand-in sends `client:endOfSupport` after authenticating. */
    @Volatile
    var pastEndOfSupport = false

    private class Room(val alias: String, val initiator: String, var callType: String, val record: Boolean, val duration: Int) {
        val token = UUID.randomUUID().toString()
        val creationDate = Instant.now().toString()
        val statuses = LinkedHashMap<String, String>()
        fun active() = statuses.filterValues { it == INVITED || it == ANSWERED }.keys
    }

    private val lock = Any()
    private val rooms = HashMap<String, Room>()
    private val clients = HashMap<String, MutableSet<SocketIOClient>>()
    private val relayedEvents = HashSet<String>()

    private val signalling = SocketIOServer(configuration(this.signallingPort, SIGNALLING_PATH))

    private val callHost = SocketIOServer(configuration(this.callHostPort, CALL_HOST_PATH).apply { jsonSupport = RelayJsonSupport() })

    private fun configuration(port: Int, path: String) = Configuration().apply {
        hostname = HOST
        this.port = port
        context = path
        socketConfig.isReuseAddress = true
        setTransports(Transport.POLLING) // no transport upgrade: netty-socketio can drop packets sent during one
        pingInterval = 5000 // a poll is held open up to the ping interval; the SDK's HTTP client gives up on a read after 10 s
    }

    init {
        signalling.addDisconnectListener { client -> synchronized(lock) { clients.values.forEach { it.remove(client) } } }
        on("socket:authenticate") { client, body, ack -> authenticate(client, body, ack) }
        request("room:create") { me, body -> create(me, body) }
        request("room:join_url") { me, body -> join(me, body) }
        request("room:dial_answer") { me, body -> answer(me, body) }
        request("room:dial_decline") { me, body -> leave(me, body, DECLINED, "room:dial_declined") }
        request("room:dial_stop") { me, body -> leave(me, body, HUNG_UP, "room:dial_stopped") }
        request("room:upgrade_video") { me, body -> upgrade(me, body) }
        request("room:get_active_calls_list") { me, _ ->
            mapOf("activeCalls" to roomsOf(me).map { describe(it, null) })
        }
        callHost.addConnectListener { client -> joinCallHost(client) }
    }

    fun start() {
        signalling.start()
        callHost.start()
    }

    fun stop() {
        signalling.stop()
        callHost.stop()
    }

    private fun on(event: String, handler: (SocketIOClient, Json, AckRequest) -> Unit) =
        signalling.addEventListener(event, Map::class.java) { client, data, ack ->
            @Suppress("UNCHECKED_CAST")
            handler(client, (data["body"] as? Json).orEmpty(), ack)
        }

    /** A request of an authenticated user: the handler's result is the ack's data; a failure, an error response. */
    private fun request(event: String, handler: (String, Json) -> Any) = on(event) { client, body, ack ->
        val reply = synchronized(lock) {
            try {
                val me = client.get<String>(USER) ?: throw Refusal("401", "unauthorized", "Not authenticated")
                success(handler(me, body))
            } catch (refusal: Refusal) {
                refusal.response()
            }
        }
        ack.sendAckData(reply)
    }

    private fun authenticate(client: SocketIOClient, body: Json, ack: AckRequest) {
        val alias = body["userAlias"] as? String
        if (body["appId"] !in appIds || alias.isNullOrBlank()) {
            ack.sendAckData(Refusal("401", "unauthorized", "Invalid app id or user alias").response())
            return
        }
        val activeCalls = synchronized(lock) {
            client.set(USER, alias)
            clients.getOrPut(alias) { HashSet() }.add(client)
            roomsOf(alias).map { describe(it, null) }
        }
        ack.sendAckData(success(mapOf("user" to mapOf("userAlias" to alias), "versioning" to versioning)))
        client.sendEvent("room:active_calls", success(activeCalls))
        if (pastEndOfSupport) {
            client.sendEvent("client:endOfSupport", success(mapOf("code" to "426", "reason" to "end_of_support", "message" to "This client version has reached its end of support")))
        }
    }

    private fun create(me: String, body: Json): Json {
        val callees = (body["callee"] as? List<*>).orEmpty().filterIsInstance<String>().filter { it != me }.distinct()
        if (callees.isEmpty()) throw Refusal("400", "bad_request", "No callee to dial")
        val room = Room(UUID.randomUUID().toString().substring(0, 8), me, body["callType"] as? String ?: "AUDIO",
            body["record"] as? Boolean ?: false, (body["duration"] as? Number)?.toInt() ?: 0)
        room.statuses[me] = ANSWERED
        callees.forEach { room.statuses[it] = INVITED }
        rooms[room.alias] = room
        callees.forEach { send(it, "room:dial_incoming", describe(room, null)) }
        return describe(room, me)
    }

    private fun join(me: String, body: Json): Json {
        val room = room((body["url"] as? String)?.trimEnd('/')?.substringAfterLast('/'))
        setStatus(room, me, ANSWERED)
        return describe(room, me)
    }

    private fun answer(me: String, body: Json): Json {
        val room = memberRoom(me, body)
        setStatus(room, me, ANSWERED)
        others(room, me).forEach { send(it, "room:dial_answered", mapOf("roomAlias" to room.alias, "userAlias" to me)) }
        return mapOf("roomAlias" to room.alias, "callHost" to callHostOf(room, me))
    }

    private fun leave(me: String, body: Json, status: String, event: String): Json {
        val room = memberRoom(me, body)
        setStatus(room, me, status)
        others(room, me).forEach { send(it, event, mapOf("roomAlias" to room.alias, "userAlias" to me, "reason" to body["reason"])) }
        val active = room.active()
        if (active.size < 2) {
            rooms.remove(room.alias)
            active.forEach { send(it, "room:deleted", mapOf("roomAlias" to room.alias)) }
        }
        return mapOf("roomAlias" to room.alias, "userAlias" to me)
    }

    private fun upgrade(me: String, body: Json): Json {
        val room = memberRoom(me, body)
        room.callType = "AUDIO_VIDEO"
        others(room, me).forEach { send(it, "room:video_upgraded", mapOf("roomAlias" to room.alias, "userAlias" to me)) }
        return mapOf("roomAlias" to room.alias, "userAlias" to me)
    }

    private fun setStatus(room: Room, user: String, status: String) {
        if (room.statuses[user] == status) return
        room.statuses[user] = status
        others(room, user).forEach {
            send(it, "room:participant_status_changed", mapOf("roomAlias" to room.alias, "userAlias" to user, "reason" to status))
        }
    }

    private fun room(alias: String?) = rooms[alias] ?: throw Refusal("404", "not_found", "Unknown room $alias")

    private fun memberRoom(me: String, body: Json) = room(body["roomAlias"] as? String).also {
        if (me !in it.statuses) throw Refusal("403", "forbidden", "Not a member of room ${it.alias}")
    }

    private fun roomsOf(user: String) = rooms.values.filter { user in it.active() }

    private fun others(room: Room, me: String) = room.statuses.keys.filter { it != me }

    private fun send(user: String, event: String, data: Any) = clients[user].orEmpty().forEach { it.sendEvent(event, success(data)) }

    private fun describe(room: Room, forUser: String?): Json = mapOf(
        "roomAlias" to room.alias,
        "callHost" to forUser?.let { callHostOf(room, it) },
        "initiator" to room.initiator,
        "users" to room.statuses.map { (user, status) -> mapOf("user" to mapOf("userAlias" to user), "status" to status) },
        "options" to mapOf("duration" to room.duration, "record" to room.record, "creationDate" to room.creationDate, "callType" to room.callType)
    )

    private fun callHostOf(room: Room, user: String): Json = mapOf(
        "jwt" to room.token,
        "url" to "http://$HOST:$callHostPort",
        "path" to CALL_HOST_PATH,
        "query" to "roomAlias=${room.alias}&userAlias=$user&token=${room.token}"
    )

    /** A call-event channel joins its room as its user when the query carries the room's token. */
    private fun joinCallHost(client: SocketIOClient) {
        val data = client.handshakeData
        val alias = data.getSingleUrlParam("roomAlias")
        val user = data.getSingleUrlParam("userAlias")
        val allowed = synchronized(lock) { rooms[alias]?.let { it.token == data.getSingleUrlParam("token") && user in it.statuses } == true }
        if (!allowed) return client.disconnect()
        client.set(USER, user)
        client.joinRoom(alias)
    }

    /** Relays a custom event's data alone to the users it names, in the sender's rooms. */
    private fun relay(name: String) {
        synchronized(relayedEvents) { if (!relayedEvents.add(name)) return }
        callHost.addMultiTypeEventListener(name, { client, args: MultiTypeArgs, _ ->
            val to = (args.get<Any?>(1) as? List<*>).orEmpty()
            client.allRooms.filter { it.isNotEmpty() }.flatMap { callHost.getRoomOperations(it).clients }
                .filter { it != client && it.get<String>(USER) in to }
                .forEach { it.sendEvent(name, args.get<Any?>(0)) }
        }, Any::class.java, List::class.java)
    }

    /** Reads every event's arguments whatever its name, and sets up its relay before it is dispatched. */
    private inner class RelayJsonSupport : JacksonJsonSupport() {
        override fun <T> readValue(namespaceName: String?, src: ByteBufInputStream, clazz: Class<T>): T {
            if (clazz != Event::class.java) return super.readValue(namespaceName, src, clazz)
            val packet = objectMapper.readValue(src as java.io.InputStream, List::class.java)
            val name = packet[0] as String
            relay(name)
            return clazz.cast(Event(name, packet.drop(1)))
        }
    }

    private class Refusal(val code: String, val reason: String, override val message: String) : Exception(message) {
        fun response() = mapOf("status" to "error", "error" to mapOf("code" to code, "reason" to reason, "message" to message))
    }

    companion object {
        const val HOST = "127.0.0.1"
        const val SIGNALLING_PATH = "/sdk/socket"
        const val CALL_HOST_PATH = "/call/socket"
        private const val USER = "userAlias"
        private const val INVITED = "INVITED"
        private const val ANSWERED = "ANSWERED"
        private const val DECLINED = "DECLINED"
        private const val HUNG_UP = "HUNG_UP"

        private fun success(data: Any?) = mapOf("status" to "success", "data" to data)

        private fun freePort() = ServerSocket(0).use { it.localPort }
    }
}

/** Starts the stand-in: app ids (comma-separated), then the signalling and call-host ports (0: free ones). */
fun main(args: Array<String>) {
    val server = PlatformServerStub(
        args.getOrElse(0) { "demo-app" }.split(',').toSet(),
        args.getOrNull(1)?.toInt() ?: 0,
        args.getOrNull(2)?.toInt() ?: 0
    )
    server.start()
    println("Platform server stand-in: signalling ${server.url}${PlatformServerStub.SIGNALLING_PATH}, call host port ${server.callHostPort}")
    Thread.currentThread().join()
}
