/*
 * Declares another Gson TypeToken whose captured type is plain Any.
 */
package com.privator.communication_center.socket

import com.google.gson.reflect.TypeToken

internal class ReconnectingTypeToken : TypeToken<Any>()
