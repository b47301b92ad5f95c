package com.privator.communication_center

import com.google.gson.Gson
import okhttp3.OkHttpClient

/**
 * Gives callers the shared HTTP client and Gson instance, plus release for teardown.
 */
interface CommunicationCenterInterface {

    /**
     * Get httpStack used from communication center
     *
     * @return [OkHttpClient]
     */
    val httpStack: OkHttpClient

    /**
     * Get gson used from communication center
     *
     * @return [Gson]
     */
    val gson: Gson

    /**
     * Call this when you do not need the communication center anymore.
     */
    fun release()

}
