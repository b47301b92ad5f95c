package com.privator.communication_center.socket

import com.badoo.mobile.util.WeakHandler
import com.privator.communication_center.CommunicationCenter
import com.privator.communication_center.threading.ThreadHelper
import com.privator.communication_center.utils.logging.CommCenterLogger
import io.socket.client.IO
import io.socket.client.Manager
import io.socket.client.Socket

/**
 * Tracks the connection status and drives one socket.io client; subclasses supply the url, path,
 * query and reconnection settings.
 */
internal abstract class SocketChannel<T : ChannelObserver, F : ObservableChannelBase<T>> : ConnectionChannel<T, F> {

    /**
     * The main thread posting helper
     */
    private var mainThreadHandler: WeakHandler = CommunicationCenter.instance!!.mainThread

    /**
     * The channel status
     */
    override var status: ConnectionStatus = ConnectionStatus.DISCONNECTED

    /**
     * The channel tag
     */
    private val tag: String = javaClass.name

    /**
     * The socket instance
     */
    private val socketLazy: Lazy<Socket> = lazy {

        // Built once, on first access; the abstract getters are read only then, so later changes
        // to their results never reach this socket.
        val options: IO.Options = IO.Options()
        options.reconnection = isReconnectionEnabled()
        options.reconnectionAttempts = getReconnectionAttempts()
        options.path = getPath()
        options.query = getQuery()
        // In milliseconds, so 20 seconds between reconnection attempts.
        options.reconnectionDelay = 20000L
        // setting the custom Stack (based on okhttp)
        options.callFactory = CommunicationCenter.instance!!.httpStack
        // The same stack serves both polling and websocket transports.
        options.webSocketFactory = CommunicationCenter.instance!!.httpStack
        IO.socket(getUrl(), options)
    }

    private var socket: Socket? = null

    /**
     * Get lazy socket
     *
     * @return Socket
     */
    private fun getLazySocket(): Socket {
        return socketLazy.value
    }

    /**
     * Get or create the socket instance
     *
     * @return Socket
     */
    fun getOrCreateSocket(): Socket? {
        // A socket given to setSocket wins; passing null falls back to the lazily built one.
        return socket ?: getLazySocket()
    }

    /**
     * Set the socket instance
     *
     * @param socket Socket
     */
    fun setSocket(socket: Socket?) {
        this.socket = socket
    }

    override fun addObserver(observer: T) = session.addObserver(observer)

    override fun removeObserver(observer: T) = session.removeObserver(observer)

    /**
     * Register generic listeners
     */
    open fun registerListeners() {
        // Emitter.on adds listeners rather than replacing them, so each call delivers every event
        // once more.
        getOrCreateSocket()?.let {
            it.on("reconnect_failed", ReconnectFailedListener("reconnect_failed", null, this))
            it.on(Socket.EVENT_CONNECT, ConnectListener(Socket.EVENT_CONNECT, null, this))
            it.on("reconnecting", ReconnectingListener("reconnecting", null, this))
            it.on(Socket.EVENT_DISCONNECT, DisconnectListener(Socket.EVENT_DISCONNECT, null, this))
        }
    }

    /**
     * Get the reconnection attempts
     *
     * @return Int
     */
    abstract fun getReconnectionAttempts(): Int

    /**
     * Is reconnection enabled
     *
     * @return Boolean
     */
    abstract fun isReconnectionEnabled(): Boolean

    /**
     * Get the server path
     *
     * @return String
     */
    abstract fun getPath(): String

    /**
     * Get the query
     *
     * @return String
     */
    abstract fun getQuery(): String

    /**
     * Get the server url
     *
     * @return String
     */
    abstract fun getUrl(): String

    /**
     * Called when the channel is successfully connected
     */
    open fun onConnected() {

        // Only a pending connect or reconnect becomes CONNECTED; a connect event while already
        // CONNECTED or DISCONNECTED changes nothing.
        if (status != ConnectionStatus.CONNECTING && status != ConnectionStatus.RECONNECTING) {
            return
        }
        status = ConnectionStatus.CONNECTED

        CommunicationCenter.instance!!.logger?.debug(CommCenterLogger.CALL_CLIENT, tag, StringBuilder().append("Connected with ").append(getOrCreateSocket()?.id()).toString())
        CommunicationCenter.instance!!.networkLogger?.onConnected("com.privator.communication_center", getUrl())
    }

    /**
     * Called when the channel is reconnecting
     */
    open fun onReconnecting() {

        // A reconnect cycle notifies the session once, however many reconnecting events arrive.
        if (status == ConnectionStatus.RECONNECTING) return
        status = ConnectionStatus.RECONNECTING
        // Notify the session that channel is reconnecting
        session.onChannelReconnecting(this)
        CommunicationCenter.instance!!.logger?.debug(CommCenterLogger.CALL_CLIENT, tag, StringBuilder().append("Reconnection occurring for ").append(getOrCreateSocket()?.id()).toString())
    }

    /**
     * Called when the channel is disconnected with the given reason
     */
    open fun handleDisconnect(reason: String) {

        if (status == ConnectionStatus.DISCONNECTED) {
            return
        }

        // Status is updated before the client check, so a client-side disconnect clears the status
        // without notifying the session or logging.
        status = ConnectionStatus.DISCONNECTED
        if (reason == IO_CLIENT_DISCONNECT) return
        session.onChannelDisconnected(this)
        CommunicationCenter.instance!!.logger?.debug(CommCenterLogger.CALL_CLIENT, tag, StringBuilder().append("Disconnection occurred for ")
                .append(getOrCreateSocket()?.id())
                .append(" with reason = ")
                .append(reason)
                .toString())
        CommunicationCenter.instance!!.networkLogger?.onDisconnected("com.privator.communication_center")
    }

    /**
     * Connect channel
     */
    override fun connect() {

        // Only starts from DISCONNECTED; calls while connecting or connected are ignored.
        if (status != ConnectionStatus.DISCONNECTED) {
            return
        }
        status = ConnectionStatus.CONNECTING
        getOrCreateSocket()?.connect()
        CommunicationCenter.instance!!.logger?.debug(CommCenterLogger.CALL_CLIENT, message = StringBuilder().append("Request connection for ").append(getOrCreateSocket()?.id()).append(" on ").append(javaClass.name).toString())
    }

    /**
     * Disconnect the channel and notify the session
     */
    override fun disconnect() {

        // Set first so the socket's own disconnect event finds the channel DISCONNECTED and
        // returns early; the session is notified below instead.
        status = ConnectionStatus.DISCONNECTED
        getOrCreateSocket()?.disconnect()
        CommunicationCenter.instance!!.logger?.debug(CommCenterLogger.CALL_CLIENT, message = StringBuilder().append("Request disconnection for ").append(getOrCreateSocket()?.id()).append(" on ").append(javaClass.name).toString())
        session.onChannelDisconnected(this)
        CommunicationCenter.instance!!.networkLogger?.onDisconnected("com.privator.communication_center")
    }

    /**
     * Restart the socket connection
     */
    override fun reconnect() {
        // A socket that is not connected has nothing to restart: the channel connects instead.
        if (getOrCreateSocket()?.connected() != true) return connect()
        // The socket opens again once its manager has closed, and the channel reconnects as after
        // a dropped connection; opening before that close completes would lose the new transport.
        getOrCreateSocket()?.io()?.once(Manager.EVENT_CLOSE) { postTask { onReconnecting(); getOrCreateSocket()?.connect() } }
        getOrCreateSocket()?.disconnect()
    }

    /**
     * Post a task on the main thread
     *
     * @param task the task to run
     */
    fun postTask(task: () -> Unit) {
        ThreadHelper.postToUiThread(FunctionWrapper(task))
    }

    companion object {
        /**
         * Compared against the reason strings passed by the socket.io client.
         */
        const val IO_SERVER_DISCONNECT: String = "io server disconnect"
        const val IO_CLIENT_DISCONNECT: String = "io client disconnect"
        const val USER_DISCONNECT: String = "user disconnect"
    }
}
