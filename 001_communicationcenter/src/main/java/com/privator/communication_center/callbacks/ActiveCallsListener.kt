/*
 * Handles the socket event that carries the active-call list. The first argument is parsed into a
 * Response of DialCallResponse entries, and each entry becomes an ActiveCall. The session then
 * gets the list, followed by the connected notice for this channel. Any throw, including a server
 * error inside the response, is caught and logged, so neither session callback runs.
 */
package com.privator.communication_center.callbacks

import com.privator.communication_center.CommunicationCenter
import com.privator.communication_center.socket.logEventError
import com.privator.communication_center.socket.SocketChannel
import com.privator.communication_center.socket.callroom.CallHandler
import com.privator.communication_center.socket.callroom.CallListener
import com.privator.communication_center.networking.models.ActiveCall
import com.privator.communication_center.networking.models.DialCallResponse
import com.privator.communication_center.networking.models.Response
import io.socket.emitter.Emitter

internal class ActiveCallsListener(private val tag: String, private val client: SocketChannel<CallListener, CallHandler>) : Emitter.Listener {

    override fun call(vararg args: Any) {
        try {
            CommunicationCenter.instance!!.networkLogger?.onMessageReceived("com.privator.communication_center", tag)

            val response = CommunicationCenter.instance!!.gson.fromJson<Response<List<DialCallResponse>>>(args[0].toString(), ActiveCallsResponseType().type)

            response.error?.run { throw this }

            CommunicationCenter.instance!!.networkLogger?.onMessageReceived("com.privator.communication_center", CommunicationCenter.instance!!.gson.toJson(args))

            // A null data field fails this cast. A null roomAlias, options or participants in any
            // entry fails the map, so one incomplete entry drops the whole list.
            val activeCallsList = (response.data as List<DialCallResponse>).map {
                ActiveCall(callId = it.roomAlias!!, callOptions = it.options!!, participants = it.participants!!)
            }

            client.session.onActiveCallListReceived(activeCallsList)
            // Runs only after the list was delivered, so the session already holds the calls when
            // told the channel is connected.
            client.session.onChannelConnected(client)
        } catch (e: Throwable) {
            logEventError(tag, e, null, args)
        }
    }
}
