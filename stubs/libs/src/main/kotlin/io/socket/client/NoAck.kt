// Stand-in (see AckWithTimeOut): the marker handed to an ack as its first argument when no reply
// came in time.
package io.socket.client

class NoAck
