/*
 * Relays channel state callbacks to registered observers. The class is itself a ChannelObserver.
 * Each callback loops over the inherited observers collection and posts one call per observer
 * through notifyUI, so every observer gets its own dispatched call.
 */
package com.privator.communication_center.socket

import com.privator.communication_center.threading.ObserverList

internal open class ObservableChannelBase<T : ChannelObserver> : ObserverList<T>(), ChannelObserver {

    override fun onChannelReconnecting(channel: ConnectionChannel<*, *>) {
        observers.forEach {
            notifyUI {
                // If it.get() returns null, the safe call skips that observer instead of throwing.
                it.get()?.onChannelReconnecting(channel)
            }
        }
    }

    override fun onChannelConnected(channel: ConnectionChannel<*, *>) {
        observers.forEach {
            notifyUI {
                it.get()?.onChannelConnected(channel)
            }
        }
    }

    override fun onChannelDisconnected(channel: ConnectionChannel<*, *>) {
        observers.forEach {
            notifyUI {
                it.get()?.onChannelDisconnected(channel)
            }
        }
    }
}
