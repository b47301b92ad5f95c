/*
 * Holds the socket event name and the protocol version used in the authentication handshake.
 */
package com.privator.communication_center.socket

internal object ProtocolConstants {
    const val AUTHENTICATE_EVENT = "socket:authenticate"
    const val PROTOCOL_VERSION = "1.0.0"
}
