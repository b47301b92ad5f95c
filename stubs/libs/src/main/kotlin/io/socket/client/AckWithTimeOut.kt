// Stand-in for the timed ack of the socket.io client build the SDK was written for (the served
// client has no such class). The served client calls call() once with the reply; a NoAck first
// argument means "no reply in time". It gives no hook to learn that a reply came, so an armed timer
// would report silence after every reply: no timer is armed here and the timeout is only kept.
package io.socket.client

abstract class AckWithTimeOut(val timeout: Long) : Ack
