/*
 * Gson TypeToken for ArrayList<String>, used to read disconnect arguments.
 */
package com.privator.communication_center.socket

import com.google.gson.reflect.TypeToken

internal class DisconnectTypeToken : TypeToken<ArrayList<String>>()
