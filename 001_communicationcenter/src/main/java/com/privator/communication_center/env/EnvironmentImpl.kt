package com.privator.communication_center.env

import com.privator.communication_center.Environment

/**
 * Implementation of the call environment for internal use
 *
 * @property url Call environment URL
 * @property path Call environment path
 * @property query Call environment query
 *
 */
internal data class EnvironmentImpl(val url: String, val path:String, val query:String): Environment
