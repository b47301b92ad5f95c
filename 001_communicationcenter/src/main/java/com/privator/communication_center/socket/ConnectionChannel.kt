package com.privator.communication_center.socket

/**
 * Describes basic channel features
 *
 * @param <F> [ChannelObserver]
 * @param <T> [ObservableChannelBase]
 */
internal interface ConnectionChannel<F : ChannelObserver, T : ObservableChannelBase<F>> {
    /**
     * Get/Set session.
     */
    var session: T

    /**
     * Get/Set status.
     */
    var status: ConnectionStatus

    /**
     * Add observer for channel changes
     */
    fun addObserver(observer: F)

    /**
     * Remove an observer for channel changes
     */
    fun removeObserver(observer: F)

    /**
     * Request the channel to connect
     */
    fun connect()

    /**
     * Request the channel disconnects
     */
    fun disconnect()

    /**
     * Request the channel to reconnect
     */
    fun reconnect()
}
