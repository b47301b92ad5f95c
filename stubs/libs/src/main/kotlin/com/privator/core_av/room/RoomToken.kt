// Stand-in for the maker's audio/video core (not served): the token of a started call's room.
package com.privator.core_av.room

class RoomToken(val token: String?)
