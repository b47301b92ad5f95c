@file:JvmName("ClientSupportDetailsKt")

package com.privator.communication_center.networking.models

import android.util.Log
import com.privator.communication_center.CommunicationCenter
import com.privator.communication_center.utils.logging.CommCenterLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Both dates must follow the pattern that logIfDeprecated parses, or parsing throws.
 */
internal data class ClientSupportDetails(
    var deprecated: Boolean,
    var deprecatedFrom: String?, /*ISO "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" format date*/
    var endOfSupport: String? /*ISO "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" format date*/
)

/**
 * Logs a message if the client is considered deprecated
 */
internal fun ClientSupportDetails.logIfDeprecated() {
    // The 'Z' is a quoted literal, not a zone, so parsed times use the default time zone.
    val format = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    // Returns silently only when no flag is set and no date is present.
    if (!deprecated && deprecatedFrom == null && endOfSupport == null)
        return
    val deprecatedFromDate =
        deprecatedFrom?.let { SimpleDateFormat(format, Locale.getDefault()).parse(it) }
    val endOfSupportDate =
        endOfSupport?.let { SimpleDateFormat(format, Locale.getDefault()).parse(it) }
    when {
        // Branch order matters: with no start date, only the generic notice is logged, even if an
        // end date exists.
        deprecatedFromDate == null -> {
            val msg =
                "This client version has been deprecated.\nPlease update your sdk version to the latest version available as soon as possible.\nSee https://docs.callsdk.example/clientsdk/ for more details."
            Log.w("CallSdk", msg)
            // The !! throws if CommunicationCenter has no instance yet.
            CommunicationCenter.getInstance()!!.logger?.warn(
                CommCenterLogger.CALL_CLIENT,
                "CallSdk",
                msg
            )
        }
        // The client is deprecated, but no end of support is given.
        endOfSupportDate == null -> {
            val msg =
                "This client version has been deprecated on $deprecatedFromDate.\nPlease update your sdk version to the latest version available as soon as possible.\nSee https://docs.callsdk.example/clientsdk/ for more details."
            Log.w("CallSdk", msg)
            CommunicationCenter.getInstance()!!.logger?.warn(
                CommCenterLogger.CALL_CLIENT,
                "CallSdk",
                msg
            )
        }
        // End of support is still ahead, so the message warns with both dates.
        endOfSupportDate.after(Date()) -> {
            val msg =
                "This client version has been deprecated on $deprecatedFromDate.\nIt will be supported until $endOfSupportDate.\nPlease update your sdk version to the latest version available as soon as possible.\nSee https://docs.callsdk.example/clientsdk/ for more details."
            Log.w("CallSdk", msg)
            CommunicationCenter.getInstance()!!.logger?.warn(
                CommCenterLogger.CALL_CLIENT,
                "CallSdk",
                msg
            )
        }
        else -> {
            // End of support is now or past, so this is logged as an error rather than a warning.
            val msg =
                "This client version has reached end of support on $endOfSupportDate.\nSDK connection with server could be inhibited at any time.\nPlease update your sdk to the latest version available.\nSee https://docs.callsdk.example/clientsdk/ for more details"
            Log.w("CallSdk", msg)
            CommunicationCenter.getInstance()!!.logger?.error(
                CommCenterLogger.CALL_CLIENT,
                "CallSdk",
                msg
            )
        }
    }
}
