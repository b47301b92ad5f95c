/*
 * Holds a dial action's room alias and call host, both nullable.
 */
package com.privator.communication_center.networking.models

internal class DialActionResponse(var roomAlias: String? = null, var callHost: CallHost? = null)
