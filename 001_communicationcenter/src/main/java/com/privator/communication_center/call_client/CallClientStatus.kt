package com.privator.communication_center.call_client

/**
 * Depicts the status of the [CallClientInstance]
 *
 */
enum class CallClientStatus {
    /**
     * This state identify the fact that the call client is initializing the connection.
     */
    INITIALIZING,

    /**
     * This state identify the fact that the call client is going to reconnect the connection to the backend
     */
    RECONNECTING,

    /**
     * This state identify the fact that the call client is running
     */
    RUNNING,

    /**
     * This state identify the fact that the call client is stopped
     */
    STOPPED,

    /**
     * This state identify the fact that the call client has been destroyed
     */
    DESTROYED
}
