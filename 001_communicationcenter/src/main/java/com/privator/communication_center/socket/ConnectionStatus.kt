/*
 * Lists the four states a connection channel can report through its status property.
 */
package com.privator.communication_center.socket

/**
 * Connection channel status
 */
internal enum class ConnectionStatus {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    RECONNECTING
}
