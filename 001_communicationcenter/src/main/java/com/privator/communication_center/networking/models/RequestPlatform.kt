/*
 * Describes the client platform for a request header.
 */
package com.privator.communication_center.networking.models

import com.privator.communication_center.CommunicationCenter

/**
 * Defaults read CommunicationCenter.instance, which must be set first or !! throws.
 */
internal data class RequestPlatform(val type: String = "android", val clientName: String = CommunicationCenter.instance!!.libInfo.libName, val clientVersion: String = CommunicationCenter.instance!!.libInfo.libVersion,  val userAgent: String = CommunicationCenter.instance!!.userAgent.toString())
