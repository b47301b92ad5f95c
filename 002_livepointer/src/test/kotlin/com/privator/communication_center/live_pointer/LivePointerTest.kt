/*
 * Tests custom call events and the live pointer over a real call set up through TestPlatform.
 * Before each test two freshly named users connect, alice dialling and bob answering; after each
 * test all clients are destroyed. The pointer state is read by reflection from LivePointer's
 * private activeCustomEventObservers map. That lets tests see whether a call is still listened to
 * and reach the observer behind it.
 */
package com.privator.communication_center.live_pointer

import com.privator.communication_center.RecordingClient
import com.privator.communication_center.TestPlatform
import com.privator.communication_center.TestPlatform.await
import com.privator.communication_center.TestPlatform.settle
import com.privator.communication_center.call.Call
import com.privator.communication_center.call.CustomCallEvent
import com.privator.communication_center.call.OnCustomCallEventObserver
import com.privator.communication_center.live_pointer.model.CommunicationCenterPointerEvent
import com.privator.communication_center.live_pointer.model.PointerEvent
import com.privator.communication_center.live_pointer.model.PointerPosition
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class LivePointerTest {

    private lateinit var alice: RecordingClient
    private lateinit var bob: RecordingClient
    private lateinit var aliceCall: Call
    private lateinit var bobCall: Call

    @Before
    fun connectedCall() {
        TestPlatform.init()
        // Nano time in the aliases keeps rooms and connections left on the shared server by
        // earlier tests away from this test's users.
        val id = System.nanoTime()
        alice = TestPlatform.client("alice-$id")
        bob = TestPlatform.client("bob-$id")
        val (call, incoming) = TestPlatform.dial(alice, bob)
        aliceCall = call
        // bob answers at once; the call is usable only after both sides report started.
        bobCall = incoming.single().also { it.answer() }
        await("both connected") { alice.events.contains("started") && bob.events.contains("started") }
    }

    @After
    fun tearDown() = TestPlatform.destroyClients()

    /**
     * LivePointer is an object, so the field is read on the singleton itself; each key is a call
     * and each value its CallPointerState.
     */
    private fun states() = LivePointer::class.java.getDeclaredField("activeCustomEventObservers")
        .apply { isAccessible = true }.get(LivePointer) as Map<*, *>

    private fun listened(call: Call) = states().containsKey(call)

    @Test
    fun `a custom event reaches the observers of its name only`() {
        val chat = Recorder("chat")
        val other = Recorder("other")
        val removed = Recorder("chat")
        // removed is added and then removed again, so it must get nothing; other listens to a
        // different name.
        bobCall.addCustomEventObserver(chat).addCustomEventObserver(other).addCustomEventObserver(removed).removeCustomEventObserver(removed)
        aliceCall.sendCustomEvent(CustomCallEvent("chat", mapOf("text" to "hi")))
        await("chat received") { chat.events.isNotEmpty() }
        // The extra settle gives a duplicate or misrouted event time to show up before the checks.
        settle()
        val event = chat.events.single()
        assertEquals("chat", event.eventName)
        // The data arrives as an array whose first element is the JSON of the map that was sent.
        assertEquals("hi", JSONObject((event.data as Array<*>)[0].toString()).getString("text"))
        assertTrue(other.events.isEmpty() && removed.events.isEmpty())
    }

    @Test
    fun `pointer events of participants reach the listener in percent, then the idle report`() {
        val listener = PointerRecorder()
        // Short periods keep the test fast: after 300 ms without events the last event is reported
        // as idle.
        LivePointer.startListeningToPointerEvents(bobCall, listener, samplingPeriod = 20, idleTimeout = 300)
        val alias = alice.client.sessionUser!!.userAlias!!
        // Sent as from a user not in the call, this event is dropped, so only the next one reaches
        // the listener.
        aliceCall.sendCustomEvent(CustomCallEvent("live_pointer", CommunicationCenterPointerEvent(10f, 10f, 200f, 100f, "stream-0", "not-in-the-call")))
        aliceCall.sendCustomEvent(CustomCallEvent("live_pointer", CommunicationCenterPointerEvent(50f, 150f, 200f, 100f, "stream-1", alias)))
        await("pointer idle") { listener.idle.isNotEmpty() }
        val event = listener.events.single()
        // Positions become percent of the given size: 50 of 200 wide gives 25, and 150 of 100 high
        // would give 150 but is expected capped at 100.
        assertEquals(PointerPosition(25f, 100f), event.pointerPosition)
        assertEquals(alias, event.requester.user.userAlias)
        assertEquals("stream-1", event.streamId)
        // The idle report carries the same event as the last one delivered.
        assertEquals(event, listener.idle.single())
        LivePointer.stopListeningToPointerEvents(bobCall)
    }

    @Test
    fun `a pointer event that arrives as the listening stops is dropped`() {
        val uncaught = CopyOnWriteArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Exceptions on other threads, such as work left running after stop, land in uncaught
        // instead of ending the run; finally puts the previous handler back.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            val listener = PointerRecorder()
            val requester = bobCall.participants.getParticipant(alice.client.sessionUser!!)!!
            // Twenty rounds of start, an event pushed straight into the observer, and stop, to
            // catch an event arriving just as listening ends.
            repeat(20) {
                LivePointer.startListeningToPointerEvents(bobCall, listener)
                (states()[bobCall] as CallPointerState).observer.onPointerEvent(PointerEvent(bobCall, requester, "stream-1", PointerPosition(1f, 1f)))
                LivePointer.stopListeningToPointerEvents(bobCall)
            }
            settle()
            assertEquals(emptyList<Throwable>(), uncaught)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun `an ended call stops the listening`() {
        LivePointer.startListeningToPointerEvents(bobCall, PointerRecorder())
        assertTrue(listened(bobCall))
        // alice's hang-up ends bob's call from the other side; listening must then stop with no
        // call to stopListeningToPointerEvents.
        aliceCall.hangUp(Call.EndReason.HANGUP)
        await("bob ended") { bobCall.status == Call.Status.ENDED }
        settle()
        assertFalse(listened(bobCall))
    }

    @Test
    fun `a call not in a listed status is not listened to`() {
        // bob's call is ended first, so starting must not register it at all.
        bobCall.hangUp(Call.EndReason.HANGUP)
        LivePointer.startListeningToPointerEvents(bobCall, PointerRecorder())
        assertFalse(listened(bobCall))
    }

    /**
     * Records the custom events of one name.
     */
    private class Recorder(name: String) : OnCustomCallEventObserver {
        override val eventNames = listOf(name)
        val events = CopyOnWriteArrayList<CustomCallEvent>()
        override fun onEventReceived(event: CustomCallEvent) { events += event }
    }

    /**
     * Keeps pointer reports and idle reports in separate lists.
     */
    private class PointerRecorder : PointerEventListener {
        val events = CopyOnWriteArrayList<PointerEvent>()
        val idle = CopyOnWriteArrayList<PointerEvent>()
        override fun onPointerEvent(call: Call, pointerEvent: PointerEvent) { events += pointerEvent }
        override fun onPointerIdle(call: Call, lastPointerEvent: PointerEvent) { idle += lastPointerEvent }
    }
}
