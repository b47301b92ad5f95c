/*
 * Collects the socket event names as compile-time string constants in one object, plus a protocol
 * version string that is not an event name. Being const, each value is inlined where it is used,
 * so callers refer to these names instead of retyping the strings.
 */
package com.privator.communication_center.callbacks

/** SocketEvents - Socket events constants */
internal object SocketEvents {
    const val ROOM_CREATE = "room:create"
    const val ROOM_DIAL_DECLINE = "room:dial_decline"
    const val ROOM_DIAL_STOP = "room:dial_stop"
    const val ROOM_DIAL_ANSWER = "room:dial_answer"
    const val ROOM_JOIN_URL = "room:join_url"

    const val ROOM_DELETED = "room:deleted"
    const val ROOM_DIAL_STOPPED = "room:dial_stopped"
    const val ROOM_DIAL_ANSWERED = "room:dial_answered"
    const val ROOM_DIAL_DECLINED = "room:dial_declined"
    const val ROOM_DIAL_INCOMING = "room:dial_incoming"
    const val ROOM_PARTICIPANT_STATUS_CHANGED = "room:participant_status_changed"
    const val ROOM_UPGRADE_VIDEO = "room:upgrade_video"
    const val ROOM_VIDEO_UPGRADED = "room:video_upgraded"
    const val ROOM_ACTIVE_CALLS = "room:active_calls"

    const val ROOM_GET_ACTIVE_CALLS_LIST = "room:get_active_calls_list"

    /**
     * Uses a camelCase suffix, unlike the snake_case room events above.
     */
    const val CLIENT_END_OF_SUPPORT = "client:endOfSupport"

    const val PROTOCOL_VERSION = "1.0.0"
}
