/*
 * Checks the CallClient lifecycle under Robolectric against the stub platform server that
 * TestPlatform runs. Most tests set up TestPlatform, create a client, then poll its recorded
 * events and failures with await before checking status and event order. Two tests drive a
 * CallRoomSocketChannel directly: one checks its status transitions through a recording proxy
 * observer, the other checks its authenticator retry rules through a Socket whose emit only
 * captures acks. settle gives background and main-thread work time to finish when a test must
 * check that nothing further happened.
 */
package com.privator.communication_center

import com.privator.communication_center.call_client.CallClient
import com.privator.communication_center.call_client.CallClientEndOfSupportException
import com.privator.communication_center.call_client.CallClientStatus
import com.privator.communication_center.call_client.CallClientUser
import com.privator.communication_center.socket.CallRoomSocketChannel
import com.privator.communication_center.socket.ConnectionChannel
import com.privator.communication_center.socket.ConnectionStatus
import com.privator.communication_center.socket.SocketChannel
import com.privator.communication_center.socket.callroom.CallListener
import com.privator.communication_center.utils.logging.CommCenterLogger
import io.socket.client.Ack
import io.socket.client.Manager
import io.socket.client.NoAck
import io.socket.client.Socket
import io.socket.emitter.Emitter
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import platformstub.PlatformServerStub
import java.lang.reflect.Proxy
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class CallClientTest {

    /**
     * Runs after every test, pass or fail, so clients made through TestPlatform.client do not
     * outlive their test.
     */
    @After
    fun tearDown() = TestPlatform.destroyClients()

    @Test
    fun `init reaches RUNNING with the server's user`() {
        TestPlatform.init()
        // With running = false the helper returns before initialisation completes, which is why
        // the status can still be INITIALIZING on the next line. Tests that omit the flag start
        // from a client whose first event is already "initialized:<alias>".
        val alice = TestPlatform.client("alice-init", running = false)
        assertEquals(CallClientStatus.INITIALIZING, alice.client.status)
        TestPlatform.await("initialized") { alice.events.isNotEmpty() }
        assertEquals(CallClientStatus.RUNNING, alice.client.status)
        assertEquals("alice-init", alice.client.sessionUser!!.userAlias)
        assertEquals(listOf("initialized:alice-init"), alice.events)
    }

    @Test
    fun `a refused authentication fails the client`() {
        // The stub is built with a set of accepted app ids, and "unknown-app" is not
        // TestPlatform.APP_ID, so the server refuses authentication.
        TestPlatform.init(appId = "unknown-app")
        val alice = TestPlatform.client("alice-refused", running = false)
        TestPlatform.await("failure") { alice.failures.isNotEmpty() }
        assertEquals("Invalid app id or user alias", alice.failures.single().message)
        // A refused authentication reports a failure but leaves the status at INITIALIZING rather
        // than moving it on.
        assertEquals(CallClientStatus.INITIALIZING, alice.client.status)
    }

    @Test
    fun `end of support fails the client`() {
        TestPlatform.init()
        // Set before the client exists, so its very first authentication meets the end-of-support
        // answer.
        TestPlatform.server.pastEndOfSupport = true
        val alice = TestPlatform.client("alice-eos", running = false)
        TestPlatform.await("failure") { alice.failures.isNotEmpty() }
        // End of support surfaces as its own exception type, not as a generic failure message.
        assertTrue(alice.failures.single() is CallClientEndOfSupportException)
    }

    @Test
    fun `stop then resume`() {
        TestPlatform.init()
        val alice = TestPlatform.client("alice-stop")
        alice.client.stop()
        TestPlatform.await("stopped") { alice.events.contains("stopped") }
        assertEquals(CallClientStatus.STOPPED, alice.client.status)
        TestPlatform.settle() // the socket closes its transport in the background
        alice.client.resume()
        TestPlatform.await("resumed") { alice.events.contains("resumed") }
        assertEquals(CallClientStatus.RUNNING, alice.client.status)
        // Resuming gives "resumed", not a second "initialized".
        assertEquals(listOf("initialized:alice-stop", "stopped", "resumed"), alice.events)
    }

    @Test
    fun `a dropped connection reconnects and resumes`() {
        // A separate stub instance, so this test can stop its server without touching the shared
        // TestPlatform.server.
        val dropping = PlatformServerStub(setOf(TestPlatform.APP_ID)).apply { start() }
        TestPlatform.init(server = dropping)
        val alice = TestPlatform.client("alice-dropped")
        dropping.stop()
        // The replacement listens on the same signalling and call-host ports, so the client's
        // reconnection attempts reach it at the old address.
        val back = PlatformServerStub(setOf(TestPlatform.APP_ID), dropping.signallingPort, dropping.callHostPort).apply { start() }
        try {
            // A longer timeout than the default, because recovery waits on the socket's own
            // reconnection attempts.
            TestPlatform.await("resumed", 60_000) { alice.events.contains("resumed") }
            // A drop and recovery records "reconnecting" then "resumed", never a second
            // "initialized".
            assertEquals(listOf("initialized:alice-dropped", "reconnecting", "resumed"), alice.events)
            assertEquals(CallClientStatus.RUNNING, alice.client.status)
        } finally {
            // tearDown only destroys clients, so the replacement server must be stopped here even
            // when an assertion fails.
            back.stop()
        }
    }

    @Test
    fun `reconnect restarts the channel, which authenticates again`() {
        TestPlatform.init()
        val alice = TestPlatform.client("alice-reconnect")
        // Reads the private "channel" field by reflection; renaming that field breaks this test at
        // run time, not at compile time.
        val channel = CallClient::class.java.getDeclaredField("channel").apply { isAccessible = true }.get(alice.client) as CallRoomSocketChannel
        channel.reconnect()
        TestPlatform.await("resumed") { alice.events.contains("resumed") }
        // A manual reconnect gives the same event sequence as a dropped connection.
        assertEquals(listOf("initialized:alice-reconnect", "reconnecting", "resumed"), alice.events)
        assertEquals(ConnectionStatus.CONNECTED, channel.status)
        assertEquals(CallClientStatus.RUNNING, alice.client.status)
    }

    @Test
    fun `destroy ends every event`() {
        TestPlatform.init()
        val alice = TestPlatform.client("alice-destroy")
        alice.client.destroy()
        TestPlatform.settle()
        // resume is called on a destroyed client; the settles give any wrongly triggered work time
        // to show up in the events.
        alice.client.resume()
        TestPlatform.settle()
        assertEquals(CallClientStatus.DESTROYED, alice.client.status)
        // No "resumed" event and status still DESTROYED: destroy is final.
        assertEquals(listOf("initialized:alice-destroy", "destroyed"), alice.events)
    }

    @Test
    fun `a deprecation warning reaches the SDK logger within its priority`() {
        val logger = RecordingLogger()
        TestPlatform.init(logger = logger)
        // Marks the version deprecated with an end of support far ahead, so the client warns but
        // keeps running.
        TestPlatform.server.versioning = mapOf("deprecated" to true, "deprecatedFrom" to "2026-01-01T00:00:00.000Z", "endOfSupport" to "2099-01-01T00:00:00.000Z")
        val alice = TestPlatform.client("alice-deprecated")
        TestPlatform.await("warning") { logger.lines.any { it.startsWith("warn:CallSdk:") } }
        // Exactly one warn line, and it must carry the supported-until text.
        assertTrue(logger.lines.single { it.startsWith("warn:") }.contains("It will be supported until"))
        // The SDK must filter debug messages out before they reach the logger.
        assertTrue("debug lines are below the priority", logger.lines.none { it.startsWith("debug:") })
        assertEquals(CallClientStatus.RUNNING, alice.client.status)
    }

    @Test
    fun `channel status rules`() {
        TestPlatform.init()
        val observer = ChannelRecorder()
        val channel = CallRoomSocketChannel(CommunicationCenter.instance!!.environment!!, TestPlatform.APP_ID, CallClientUser("nobody"))
        channel.addObserver(observer.proxy)

        // status is set directly to put the channel into each starting state.
        channel.status = ConnectionStatus.CONNECTED
        channel.connect()
        assertEquals("connect only from DISCONNECTED", ConnectionStatus.CONNECTED, channel.status)

        channel.status = ConnectionStatus.DISCONNECTED
        channel.onConnected()
        assertEquals("onConnected only from CONNECTING or RECONNECTING", ConnectionStatus.DISCONNECTED, channel.status)

        // The observer list checked at the end holds a single onChannelReconnecting, so the second
        // call adds no notification.
        channel.onReconnecting()
        channel.onReconnecting()
        channel.status = ConnectionStatus.CONNECTED
        // A client-side disconnect sets DISCONNECTED at once.
        channel.handleDisconnect(SocketChannel.IO_CLIENT_DISCONNECT)
        assertEquals(ConnectionStatus.DISCONNECTED, channel.status)
        channel.status = ConnectionStatus.CONNECTED
        channel.handleDisconnect(SocketChannel.IO_SERVER_DISCONNECT)
        // Observer calls are delivered asynchronously, so the test waits before reading them.
        // Across both disconnects, only one onChannelDisconnected arrives.
        TestPlatform.settle(100)
        assertEquals(listOf("onChannelReconnecting", "onChannelDisconnected"), observer.calls)
    }

    @Test
    fun `the authenticator retries after a timeout and not after a refusal until reset`() {
        TestPlatform.init()
        val channel = CallRoomSocketChannel(CommunicationCenter.instance!!.environment!!, TestPlatform.APP_ID, CallClientUser("nobody"))
        val acks = CopyOnWriteArrayList<Ack>()
        // emit is overridden so nothing goes out; it keeps the last argument, the Ack, so the test
        // can answer each authentication by hand.
        channel.setSocket(object : Socket(Manager(URI(TestPlatform.server.url)), "/", null) {
            override fun emit(event: String, vararg args: Any?): Emitter = apply { acks += args.last() as Ack }
        })
        val errors = CopyOnWriteArrayList<String>()
        // Success is ignored; only error messages are recorded.
        val authenticate = { channel.authenticator.authenticate({}, { errors += it.message!! }) }

        // Authentication starts from a connected channel.
        channel.status = ConnectionStatus.CONNECTED
        authenticate()
        // A NoAck stands for a timeout. It drops the connection but sends no error to the caller.
        acks.last().call(NoAck())
        assertEquals("a timeout drops the connection", ConnectionStatus.DISCONNECTED, channel.status)
        assertTrue(errors.isEmpty())
        // Although the channel is now DISCONNECTED, authenticate still emits again (2 acks), so a
        // timeout does not block a retry.
        authenticate()
        assertEquals(2, acks.size)

        // An error envelope is a refusal. Its message reaches onError, and authentication is
        // disabled.
        acks.last().call(JSONObject("""{"status":"error","error":{"code":"401","reason":"unauthorized","message":"refused"}}"""))
        assertEquals(listOf("refused"), errors)
        assertFalse(channel.authenticator.canAuthenticate())
        // Still 2 acks after this call: while refused, authenticate emits nothing.
        authenticate()
        assertEquals(2, acks.size)
        // reset lifts the refusal, so the next call emits the third ack.
        channel.authenticator.reset()
        authenticate()
        assertEquals(3, acks.size)
    }

    /**
     * Prefixes each line with its level and tag, so assertions can filter by level, for example
     * "warn:CallSdk:".
     */
    private class RecordingLogger : CommCenterLogger() {
        val lines = CopyOnWriteArrayList<String>()
        override fun verbose(tag: String, message: String) { lines += "verbose:$tag:$message" }
        override fun debug(tag: String, message: String) { lines += "debug:$tag:$message" }
        override fun info(tag: String, message: String) { lines += "info:$tag:$message" }
        override fun warn(tag: String, message: String) { lines += "warn:$tag:$message" }
        override fun error(tag: String, message: String) { lines += "error:$tag:$message" }
    }

    /** Records the channel callbacks a call-room observer gets */
    private class ChannelRecorder {
        /**
         * A thread-safe list, since callbacks can arrive on threads other than the test's.
         */
        val calls = CopyOnWriteArrayList<String>()
        /**
         * The dynamic proxy implements every CallListener method, inherited ones included, by
         * recording the method name. Returning null fits because the listener methods shown return
         * Unit.
         */
        val proxy = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CallListener::class.java)) { _, method, _ ->
            calls += method.name
            null
        } as CallListener
    }
}
