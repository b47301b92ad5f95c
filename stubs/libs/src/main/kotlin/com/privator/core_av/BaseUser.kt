// Stand-in for the maker's audio/video core (not served): the user type it knows.
package com.privator.core_av

interface BaseUser {
    val userAlias: String?
    val email: String?
    val firstName: String?
    val lastName: String?
    val image: String?
}
