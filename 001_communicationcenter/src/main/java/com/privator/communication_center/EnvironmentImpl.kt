package com.privator.communication_center

/**
 * Data structure defining environment settings for the communication center kit
 * @param url the main url of the environment
 * @param path the path of the environment
 * @param query the query of the environment
 */
data class EnvironmentImpl(val url: String, val path: String, val query: String) : Environment
