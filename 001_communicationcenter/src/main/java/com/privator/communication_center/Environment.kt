/*
 * Supplies preset environments as EnvironmentImpl values that share the socket path and an empty
 * query and differ only in base url.
 */
package com.privator.communication_center

/**
 * Interface defining environment settings
 */
interface Environment {

    companion object Configuration {

        /**
         * Sandbox configuration
         */
        fun sandbox(): Environment {
            // CommunicationCenter.Builder.build falls back to this when no environment was set.
            return EnvironmentImpl("https://sandbox.platform.example", "/sdk/socket", "")
        }

        /**
         * Production configuration
         */
        fun production(): Environment {
            return EnvironmentImpl("https://production.platform.example", "/sdk/socket", "")
        }
    }
}
