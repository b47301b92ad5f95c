package com.privator.communication_center.call

import com.privator.communication_center.call.participant.CallParticipants
import com.google.gson.annotations.SerializedName

/**
 * Call interface, useful to work with actions like hangUp or observe specific calls
 */
interface Call {

    /**
     * Direction of a call
     */
    enum class Direction {
        /**
         * Without SerializedName, Gson writes and reads these constants by their exact names, so
         * renaming one changes the JSON.
         */
        INCOMING,
        OUTGOING,
    }

    /**
     * Status of a call
     */
    enum class Status {
        /**
         * Declaration order fixes ordinal and compareTo; reordering changes any comparison or
         * stored ordinal based on them.
         */
        IDLE,
        DIALING,
        RINGING,
        ANSWERING,
        ANSWERED,
        DECLINING,
        DECLINED,
        HANGING_UP,
        HUNG_UP,
        CONNECTING,
        CONNECTED,
        ENDED,
        FAILED
    }

    /**
     * Defines the reason why a call ends
     */
    enum class EndReason {
        /**
         * Gson uses the SerializedName strings, not the constant names, so constants can be
         * renamed but the strings must stay.
         */
        @SerializedName("unknown")
        UNKNOWN,

        @SerializedName("none")
        NONE,

        @SerializedName("error")
        ERROR,

        @SerializedName("hangup")
        HANGUP,

        @SerializedName("declined")
        DECLINED,

        @SerializedName("user_disconnected")
        USER_DISCONNECTED,

        @SerializedName("answered_on_another_device")
        ANSWERED_ON_ANOTHER_DEVICE,

        /**
         * Here the constant name and wire string differ: TIMEOUT is sent and read as
         * "dial_timeout".
         */
        @SerializedName("dial_timeout")
        TIMEOUT
    }

    /**
     * Defines the reason why a call is declined
     */
    enum class DeclineReason {
        /**
         * The first three wire strings repeat those of EndReason, yet the enums are distinct
         * types.
         */
        @SerializedName("unknown")
        UNKNOWN,

        @SerializedName("none")
        NONE,

        @SerializedName("error")
        ERROR,

        @SerializedName("do_not_disturb")
        DO_NOT_DISTURB,

        @SerializedName("no_answer")
        NO_ANSWER
    }

    /**
     * [CallParticipants] instance
     */
    val participants: CallParticipants

    /**
     * [String] callID
     */
    val callID: String

    /**
     * [Direction] of the call
     */
    val direction: Direction

    /**
     * [Status] of the call
     */
    val status: Status

    /**
     * [EndReason] of the call
     */
    val endReason: EndReason

    /**
     * @hide
     */
    val options: CallOptions?

    /**
     * @hide
     */
    val hostToken: String?

    /**
     * @hide
     */
    val isUpgraded: Boolean

    /**
     * HangUp a call with a specific [EndReason]
     */
    fun hangUp(reason: EndReason)

    fun upgradeCallType()

    /**
     * Adds [OnCallEventObserver] to the call
     *
     * @param observer an instance of [OnCallEventObserver]
     */
    fun addEventObserver(observer: OnCallEventObserver) : Call

    /**
     * Removes [OnCallEventObserver] from the call
     *
     * @param observer an instance of [OnCallEventObserver]
     */
    fun removeEventObserver(observer: OnCallEventObserver) : Call

    /**
     * Adds [OnCustomCallEventObserver] to the call
     *
     * @param observer an instance of [OnCustomCallEventObserver]
     */
    fun addCustomEventObserver(observer: OnCustomCallEventObserver) : Call

    /**
     * Removes [OnCustomCallEventObserver] from the call
     *
     * @param observer an instance of [OnCustomCallEventObserver]
     */
    fun removeCustomEventObserver(observer: OnCustomCallEventObserver) : Call

    /**
     * Sends a [CustomCallEvent] to all participants of the call
     *
     * @param customEvent an instance of [CustomCallEvent]
     */
    fun sendCustomEvent(customEvent: CustomCallEvent) : Call
}
