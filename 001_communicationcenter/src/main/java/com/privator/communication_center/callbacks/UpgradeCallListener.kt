package com.privator.communication_center.callbacks

import com.privator.communication_center.CommunicationCenter
import com.privator.communication_center.socket.logEventError
import com.privator.communication_center.socket.SocketChannel
import com.privator.communication_center.socket.callroom.CallHandler
import com.privator.communication_center.socket.callroom.CallListener
import com.privator.communication_center.networking.models.Response
import com.privator.communication_center.networking.models.RoomResponse
import io.socket.emitter.Emitter

/** UpgradeCallListener - Listener notified when an audio only call upgrades to audio and video
 * @param tag to identify the listener and produce logs
 * @param client the client which registered the listener
 */
internal class UpgradeCallListener(private val tag: String, private val client: SocketChannel<CallListener, CallHandler>) : Emitter.Listener {
    /**
     * Every failure below, including a missing args[0] or a null CommunicationCenter instance, is
     * only logged and never rethrown.
     */
    override fun call(vararg args: Any) {
        try {
            CommunicationCenter.instance!!.networkLogger?.onMessageReceived("com.privator.communication_center", tag)
            val response = CommunicationCenter.instance!!.gson.fromJson<Response<RoomResponse>>(args[0].toString(), RoomResponseType().type)
            // A server-side error aborts before observers run, so onCallTypeUpgraded fires only
            // for an error-free payload.
            response.error?.run { throw this }
            CommunicationCenter.instance!!.networkLogger?.onMessageReceived("com.privator.communication_center", CommunicationCenter.instance!!.gson.toJson(args))
            (response.data as RoomResponse).let { client.session.onCallTypeUpgraded(it.roomAlias, it.userAlias) }
        } catch (e: Throwable) {
            logEventError(tag, e, null, args)
        }
    }
}
