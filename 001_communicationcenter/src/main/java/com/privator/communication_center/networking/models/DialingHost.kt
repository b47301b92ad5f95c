/*
 * Groups a url, query and path; all three constructor arguments are optional.
 */
package com.privator.communication_center.networking.models

internal data class DialingHost constructor(val url: String = "", val query: String = "", val path: String = "")
