package com.privator.communication_center

import android.content.Context
import android.os.Build
import android.os.Looper
import com.badoo.mobile.util.WeakHandler
import com.privator.android_common.logging.NetworkLogger
import com.privator.android_common.logging.PriorityLogger
import com.privator.communication_center.networking.models.LibInfo
import com.privator.communication_center.networking.models.UserAgent
import com.privator.communication_center.utils.logging.CommCenterLogger
import com.privator.core_av.PrivatorCoreAV
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient

class CommunicationCenter
/**
 * Constructor private for singleton
 */
private constructor() {

    lateinit var gson: Gson
        private set
    var networkLogger: NetworkLogger? = null
        private set

    internal lateinit var app_id: String
    internal lateinit var httpStack: OkHttpClient
    internal lateinit var libInfo: LibInfo

    internal var logger: PriorityLogger? = null
    internal val mainThread: WeakHandler by lazy { WeakHandler(Looper.getMainLooper()) }
    internal val userAgent: UserAgent = UserAgent(Build.VERSION.RELEASE ?: "Unknown", Build.VERSION.SDK_INT.toString(), Build.MANUFACTURER
            ?: "Unknown", Build.DEVICE ?: "Unknown")

    internal var environment: EnvironmentImpl? = null

    /**
     * Builder for communication center
     *
     * Creates a new [CommunicationCenter.Builder] with the application context.
     *
     * @param context the application context
     * @param appId the app id
     */
    class Builder(context: Context, val appId: String) {

        private var context: Context? = null
        private var httpStack: OkHttpClient.Builder = OkHttpClient.Builder()
        private var networkLogger: NetworkLogger? = null
        /**
         * Lenient parsing also accepts JSON that is not well formed.
         */
        private var gsonBuilder: GsonBuilder = GsonBuilder().setLenient()
        private var commCenterLogger: CommCenterLogger? = null
        private var environment: Environment? = null
        /**
         * Runs while the Builder is being constructed, so the stack it inspects belongs to whoever
         * calls the constructor.
         */
        private var libInfo: LibInfo = getLibInfo()

        init {
            // Only the application context is kept, so the builder never holds on to an Activity.
            this.context = context.applicationContext
        }

        /**
         * Reads the application id and version name from the BuildConfig of the calling package,
         * found by walking the current stack trace.
         */
        private fun getLibInfo(): LibInfo {
            var privatorApplicationId = "com.privator.communication_center"
            var privatorApplicationVersion = "1.2.3"

            try {
                // Frames are reversed so the outermost caller comes first; only frames whose class
                // name starts with com.privator are kept.
                val lineCalls = Thread.currentThread().stackTrace.reversed().filter { it.className.startsWith("com.privator") }
                // The first lifecycle frame (onCreate, onStart or onResume) marks the calling
                // component, whose package is then skipped below.
                val clazzPathName = lineCalls.firstOrNull { it.methodName.startsWith("onStart") || it.methodName.startsWith("onCreate") || it.methodName.startsWith("onResume") }?.className
                val callerPackageName = clazzPathName?.let { Class.forName(it).`package`?.name }

                // If no com.privator frame remains, first throws; the catch below then keeps the
                // default id and version.
                val callerFrame = if (callerPackageName != null) {
                    lineCalls
                            .dropWhile { it.className.contains(callerPackageName) }
                            .first { it.className.contains("com.privator") }
                } else lineCalls.first { it.className.contains("com.privator") }

                // Loads BuildConfig from the package of the chosen frame's class; a missing class
                // or a null package falls back to the defaults.
                val clientBuildConfigClazz = Class.forName("${Class.forName(callerFrame.className).`package`!!.name}.BuildConfig")

                // Passing null reads the static field.
                privatorApplicationId = clientBuildConfigClazz.getField("APPLICATION_ID")[null].toString()
                privatorApplicationVersion = clientBuildConfigClazz.getField("VERSION_NAME")[null].toString()

            } catch (t: Throwable) {
                t.printStackTrace()
            }

            return LibInfo(privatorApplicationId, privatorApplicationVersion)
        }

        fun build(): CommunicationCenter {
            val communicationCenter = CommunicationCenter()

            communicationCenter.libInfo = libInfo
            communicationCenter.httpStack = httpStack.build()
            communicationCenter.gson = gsonBuilder.create()
            communicationCenter.app_id = appId

            communicationCenter.networkLogger = networkLogger
            communicationCenter.logger = commCenterLogger

            // Without setEnvironment the sandbox is used; any Environment other than
            // EnvironmentImpl throws ClassCastException here.
            communicationCenter.environment = (environment ?: Environment.Configuration.sandbox()) as EnvironmentImpl

            // The core AV component gets the same OkHttpClient, loggers and GsonBuilder, so both
            // share one configuration.
            PrivatorCoreAV.init(
                    PrivatorCoreAV.Builder(context!!)
                            .setHttpStack(communicationCenter.httpStack)
                            .apply { networkLogger?.let { setNetworkLogger(it) } }
                            .setGsonBuilder(gsonBuilder)
                            .apply { commCenterLogger?.let { setLogger(it) } }
            )

            return communicationCenter
        }

        fun setHttpStackBuilder(httpStackBuilder: OkHttpClient.Builder): Builder {
            this.httpStack = httpStackBuilder
            return this
        }

        fun setGsonBuilder(gsonBuilder: GsonBuilder): Builder {
            this.gsonBuilder = gsonBuilder
            return this
        }

        fun setNetworkLogger(networkLogger: NetworkLogger): Builder {
            this.networkLogger = networkLogger
            return this
        }

        fun setLogger(commCenterLogger: CommCenterLogger): Builder {
            this.commCenterLogger = commCenterLogger
            return this
        }

        fun setEnvironment(environment: Environment): Builder {
            this.environment = environment
            return this
        }
    }

    fun release() {
        // Throws if PrivatorCoreAV has no instance.
        PrivatorCoreAV.getInstance()!!.release()
    }

    companion object {
        @Volatile
        private var singleton: CommunicationCenter? = null
        private var initialized: Boolean = false

        /**
         * The singleton instance, or null before init
         */
        @get:JvmName("instanceOrNull")
        val instance: CommunicationCenter?
            get() = singleton

        /**
         * Gets the communication center singleton instance
         * @return a unique instance of [CommunicationCenter]
         * @throws Throwable if communication center has not been previously initializaed
         */
        fun getInstance(): CommunicationCenter? {
            // Before any init call this throws; after setInstance(null) it returns null.
            if (initialized) {
                return singleton
            } else
                throw Throwable("Please initialize the CommunicationCenter singleton!!")
        }

        /**
         * Sets communication center singleton instance
         * @param communicationCenter set singleton instance
         */
        fun setInstance(communicationCenter: CommunicationCenter?) {
            singleton = communicationCenter
        }

        /**
         * Calling this method you will initialize all avksdk components with default parameters
         *
         * @param context the application context
         * @param appId the api key
         *
         * @return the [CommunicationCenter] instance
         * */
        @JvmStatic
        fun initWithDefaults(context: Context, appId: String): CommunicationCenter {
            if (appId.isBlank())
                throw Throwable("Invalid appId!!")

            // The flag is set before the instance is built, so if build throws, getInstance
            // returns null instead of throwing.
            initialized = true

            // Double-checked locking on the volatile field; once an instance exists, later calls
            // return it and ignore the new appId, until release leaves the core without one.
            if (singleton == null || PrivatorCoreAV.getInstance() == null) {
                synchronized(CommunicationCenter::class.java) {
                    if (singleton == null || PrivatorCoreAV.getInstance() == null) {
                        singleton = Builder(context, appId).build()
                    }
                }
            }
            return singleton!!
        }

        /**
         * Initialize builder
         * @param builder the [CommunicationCenter.Builder] to use to initialize the kit. You can use a CommunicationCenter.Builder.
         *
         */
        @JvmStatic
        fun init(builder: Builder): CommunicationCenter {
            initialized = true

            // An existing instance wins, so the configuration in this builder is then discarded;
            // after release it is replaced, which initialises the core again.
            if (singleton == null || PrivatorCoreAV.getInstance() == null) {
                synchronized(CommunicationCenter::class.java) {
                    if (singleton == null || PrivatorCoreAV.getInstance() == null) {
                        singleton = builder.build()
                    }
                }
            }
            return singleton!!
        }

        /**
         * Internal method to overwrite the instance
         */
        internal fun setSingletonInstance(communicationCenter: CommunicationCenter) {
            initialized = true
            // Replaces any existing instance without a null check.
            synchronized(CommunicationCenter::class.java) {
                setInstance(communicationCenter)
            }
        }

    }
}
