// Stand-in for the maker's audio/video core (not served). No media is handled here: it keeps the
// configuration it was built with and one instance between init and release.
package com.privator.core_av

import android.content.Context
import com.google.gson.GsonBuilder
import com.privator.android_common.logging.NetworkLogger
import com.privator.core_av.utils.logging.CoreLogger
import okhttp3.OkHttpClient

class PrivatorCoreAV private constructor(val builder: Builder) {

    class Builder(val context: Context) {
        var httpStack: OkHttpClient? = null
        var networkLogger: NetworkLogger? = null
        var gsonBuilder: GsonBuilder? = null
        var logger: CoreLogger? = null

        fun setHttpStack(httpStack: OkHttpClient) = apply { this.httpStack = httpStack }
        fun setNetworkLogger(networkLogger: NetworkLogger) = apply { this.networkLogger = networkLogger }
        fun setGsonBuilder(gsonBuilder: GsonBuilder) = apply { this.gsonBuilder = gsonBuilder }
        fun setLogger(logger: CoreLogger) = apply { this.logger = logger }
    }

    fun release() {
        if (instance === this) instance = null
    }

    companion object {
        @Volatile
        private var instance: PrivatorCoreAV? = null

        @JvmStatic
        fun init(builder: Builder) {
            instance = PrivatorCoreAV(builder)
        }

        @JvmStatic
        fun getInstance(): PrivatorCoreAV? = instance
    }
}
