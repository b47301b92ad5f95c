/*
 * A per-call socket that reconnects without limit to the call host's url, path and query. Its
 * session hears a connected callback only when a connect or reconnect completes. Each listened
 * event name is forwarded to the session as a CustomCallEvent. Sending needs a connected socket
 * and carries the current recipient aliases, which the call can replace at any time.
 */
package com.privator.communication_center.socket

import com.privator.communication_center.CommunicationCenter
import com.privator.communication_center.call.CustomCallEvent
import com.privator.communication_center.networking.models.CallHost
import com.privator.communication_center.socket.callevent.ChannelHandler
import com.privator.communication_center.socket.callevent.ChannelListener
import org.json.JSONArray
import org.json.JSONTokener

/**
 * A call's event channel on the call host that the server handed back: custom events travel here,
 * each sent with the aliases of the users it is for.
 */
internal class CallEventSocketChannel(private val callHost: CallHost) : SocketChannel<ChannelListener, ChannelHandler>(), CallEventChannel {

    override var session: ChannelHandler = ChannelHandler()

    /**
     * Volatile because the call replaces the whole list while sends read it.
     */
    @Volatile
    private var userAliases: List<String> = emptyList()

    /**
     * Records the names already hooked on the socket, so listen adds each handler only once.
     */
    private val listenedEvents = HashSet<String>()

    override fun getReconnectionAttempts() = Int.MAX_VALUE

    override fun isReconnectionEnabled() = true

    override fun getPath() = callHost.path

    override fun getQuery() = callHost.query

    override fun getUrl() = callHost.url

    override fun onConnected() {
        // Captured before super.onConnected, so only a connection that was pending is passed on to
        // the session.
        val pending = status == ConnectionStatus.CONNECTING || status == ConnectionStatus.RECONNECTING
        super.onConnected()
        if (pending) session.onChannelConnected(this)
    }

    /**
     * Hands each event named [eventName] to the session, its arguments as the event's data
     */
    fun listen(eventName: String) {
        if (!listenedEvents.add(eventName)) return
        // The raw socket arguments become the event's data.
        getOrCreateSocket()?.on(eventName) { args -> session.onCustomEventReceived(CustomCallEvent(eventName, args)) }
    }

    override fun sendCustomEvent(event: CustomCallEvent) {
        // The event is dropped silently unless the socket is connected.
        val socket = getOrCreateSocket()?.takeIf { it.connected() } ?: return
        // Goes through Gson to JSON text and back to a JSONObject, JSONArray or primitive, so the
        // socket emits JSON rather than a Kotlin object.
        val data = JSONTokener(CommunicationCenter.instance!!.gson.toJson(event.data)).nextValue()
        CommunicationCenter.instance!!.networkLogger?.onMessageSent("com.privator.communication_center", event.eventName)
        // Emitted as the event name, then the data, then the recipients as a JSON array.
        socket.emit(event.eventName, data, JSONArray(userAliases))
    }

    override fun setUserAliases(userAliases: List<String>) {
        this.userAliases = userAliases
    }
}
