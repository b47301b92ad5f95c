package com.privator.communication_center.networking.models

/**
 * Both dates must follow the pattern that logIfDeprecated parses, or parsing throws.
 */
internal data class ClientSupportDetails(
    var deprecated: Boolean,
    var deprecatedFrom: String?, /*ISO "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" format date*/
    var endOfSupport: String? /*ISO "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" format date*/
)
