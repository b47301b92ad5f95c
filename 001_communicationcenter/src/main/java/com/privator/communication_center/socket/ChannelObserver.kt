/*
 * Callback interface for connected, disconnected and reconnecting notifications; each one passes
 * the channel whose state changed.
 */
package com.privator.communication_center.socket

/**
 * Channel events observer
 */
internal interface ChannelObserver {

    fun onChannelConnected(channel: ConnectionChannel<*, *>)

    fun onChannelDisconnected(channel: ConnectionChannel<*, *>)

    fun onChannelReconnecting(channel: ConnectionChannel<*, *>)
}
