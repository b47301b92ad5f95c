/*
 * Builds the shared test harness: one in-process server started on first use, an SDK instance
 * pointed at it, and CallClients whose observer callbacks land in thread-safe lists. Callbacks are
 * only seen after the main looper runs, so every wait here drives Robolectric's main looper in a
 * loop rather than blocking. A test must therefore call await or settle after each action whose
 * callbacks it checks. The usual order is init, client for each user, dial, then destroyClients in
 * teardown.
 */
package com.privator.communication_center

import android.os.Looper
import com.privator.communication_center.call.Call
import com.privator.communication_center.call.CallCreationException
import com.privator.communication_center.call.IncomingCall
import com.privator.communication_center.call.OnCallCreationObserver
import com.privator.communication_center.call.OnCallEventObserver
import com.privator.communication_center.call.CallException
import com.privator.communication_center.call_client.CallClient
import com.privator.communication_center.call_client.CallClientException
import com.privator.communication_center.call_client.CallClientStatus
import com.privator.communication_center.call_client.OnCallClientObserver
import com.privator.communication_center.call_client.OnIncomingCallObserver
import com.privator.communication_center.call_client.User
import com.privator.communication_center.utils.logging.CommCenterLogger
import com.privator.core_av.room.RoomToken
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import platformstub.PlatformServerStub
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Test set-up: the server stand-in in-process, the SDK pointed at it, and clients that record
 * what reaches their observers.
 */
object TestPlatform {
    /**
     * The only app id the shared server accepts; init uses it by default.
     */
    const val APP_ID = "test-app"

    /**
     * Lazy, so the server starts once per JVM, on the first use, and is shared by every later
     * test; nothing here stops it.
     */
    val server: PlatformServerStub by lazy { PlatformServerStub(setOf(APP_ID)).apply { start() } }

    /**
     * Every client made by client(), kept so that destroyClients can tear them all down.
     */
    private val clients = mutableListOf<CallClient>()

    /** Clears the SDK singleton so that each test initialises its own */
    fun reset() {
        // Writes the private static fields singleton and initialized through reflection; if either
        // field is renamed, getDeclaredField throws and every test fails here.
        listOf("singleton" to null, "initialized" to false).forEach { (name, value) ->
            CommunicationCenter::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
    }

    fun init(appId: String = APP_ID, logger: CommCenterLogger? = null, server: PlatformServerStub = this.server): CommunicationCenter {
        reset()
        // The shared server keeps whatever an earlier test set, so versioning and end of support
        // are put back to a supported client on each init.
        server.versioning = mapOf("deprecated" to false)
        server.pastEndOfSupport = false
        val builder = CommunicationCenter.Builder(RuntimeEnvironment.getApplication(), appId)
            .setEnvironment(EnvironmentImpl(server.url, PlatformServerStub.SIGNALLING_PATH, ""))
        // A logger is set only when one is given; otherwise the builder is left as it is.
        logger?.let { builder.setLogger(it) }
        return CommunicationCenter.init(builder)
    }

    /** Runs the main looper until [condition] holds */
    fun await(what: String = "condition", timeoutMs: Long = 10_000, condition: () -> Boolean) {
        // Each pass idles the looper, then checks the condition; the 10 ms sleep lets the SDK's
        // network threads progress. With the default 10 000 ms that is at most about a thousand
        // passes before the test fails with the label.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("Timed out waiting for $what")
    }

    /** Runs the main looper for a while, for what must not happen */
    fun settle(ms: Long = 500) {
        val end = System.currentTimeMillis() + ms
        // A do-while, so the looper is idled at least once even for a zero or negative ms; used to
        // let late callbacks arrive before asserting that none came.
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    /** A client started for [alias], with its observers recording */
    fun client(alias: String, running: Boolean = true): RecordingClient {
        // RecordingClient registers its observers in its constructor, before client.init, so the
        // first status callbacks are not missed.
        val recording = RecordingClient(CallClient())
        // Listed before init, so a client whose start fails or times out is still destroyed by
        // destroyClients.
        clients += recording.client
        recording.client.init(alias)
        // With running false the client is returned at once, for tests that watch it fail or
        // reconnect.
        if (running) await("$alias running") { recording.client.status == CallClientStatus.RUNNING }
        return recording
    }

    fun destroyClients() {
        // Each client is destroyed and the list is cleared for the next test; the short settle
        // delivers the destroyed callbacks before the next test resets the SDK.
        clients.forEach { it.destroy() }
        clients.clear()
        settle(100)
    }

    /** A dial from [caller] to [callees], awaited */
    fun dial(caller: RecordingClient, vararg callees: RecordingClient): Pair<Call, List<IncomingCall>> {
        val creation = CreationRecorder()
        // Callees are addressed by alias, read from each client's session user, so each must
        // already be signed in.
        caller.client.call(callees.map { it.alias }, creation)
        await("call created") { creation.calls.isNotEmpty() }
        // single fails the test if the creation observer reported more than one call; the call is
        // watched so its events get recorded.
        val call = creation.calls.single().also { caller.watch(it) }
        // For each callee in turn, waits for an incoming call with the caller's call id, then
        // takes the latest incoming call and watches it.
        val incoming = callees.map { callee -> await("incoming call") { callee.incoming.any { it.callID == call.callID } }; callee.incoming.last().also { callee.watch(it) } }
        return call to incoming
    }
}

/**
 * Records the outcome of one call request; copy-on-write lists let the test read while a callback
 * appends without a ConcurrentModificationException.
 */
class CreationRecorder : OnCallCreationObserver {
    val calls = CopyOnWriteArrayList<Call>()
    val errors = CopyOnWriteArrayList<CallCreationException>()
    override fun onCallCreationSuccess(call: Call) { calls += call }
    override fun onCallCreationError(reason: CallCreationException) { errors += reason }
}

/**
 * Implements the SDK's client, incoming-call and call-event observers, turning lifecycle callbacks
 * into strings in events and keeping failures, incoming calls, statuses, end reasons and call
 * errors in their own lists.
 */
class RecordingClient(val client: CallClient) : OnCallClientObserver, OnIncomingCallObserver, OnCallEventObserver {
    val events = CopyOnWriteArrayList<String>()
    val failures = CopyOnWriteArrayList<CallClientException>()
    val incoming = CopyOnWriteArrayList<IncomingCall>()
    val statuses = CopyOnWriteArrayList<Call.Status>()
    val ended = CopyOnWriteArrayList<Call.EndReason>()
    val callErrors = CopyOnWriteArrayList<CallException>()
    /**
     * Empty until the client has a session user.
     */
    val alias get() = client.sessionUser?.userAlias ?: ""

    init {
        // Only client status and incoming calls are observed here; each call's events need watch.
        client.addStatusObserver(this).addIncomingCallObserver(this)
    }

    fun watch(call: Call) = call.addEventObserver(this)

    override fun onCallClientInitialized(sessionUser: User) { events += "initialized:${sessionUser.userAlias}" }
    override fun onCallClientReconnecting() { events += "reconnecting" }
    override fun onCallClientFailed(reason: CallClientException) { failures += reason }
    override fun onCallClientResumed() { events += "resumed" }
    override fun onCallClientDestroyed() { events += "destroyed" }
    override fun onCallClientStopped() { events += "stopped" }
    override fun onIncomingCall(call: IncomingCall) { incoming += call }
    override fun onCallUpgraded() { events += "upgraded" }
    override fun onCallStatusChanged(call: Call, status: Call.Status) { statuses += status }
    override fun onCallStarted(call: Call, roomToken: RoomToken) { events += "started" }
    override fun onCallEnded(call: Call, callEndReason: Call.EndReason) { ended += callEndReason }
    override fun onCallError(call: Call, reason: CallException) { callErrors += reason }
}
