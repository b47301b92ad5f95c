/*
 * Runs the whole flow end to end as one Robolectric test. A server is started in-process, the SDK
 * is pointed at it, and two CallClients sign in as alice and bob. Alice dials, bob answers, and
 * one live pointer event from alice is reported on bob's side before a hang-up and teardown. Each
 * callback is printed with its user's name, so the output reads as a transcript. Each step waits
 * for the state the next one needs.
 */
package example

import android.os.Looper
import com.privator.communication_center.CommunicationCenter
import com.privator.communication_center.EnvironmentImpl
import com.privator.communication_center.call.Call
import com.privator.communication_center.call.CallCreationException
import com.privator.communication_center.call.CallException
import com.privator.communication_center.call.CustomCallEvent
import com.privator.communication_center.call.IncomingCall
import com.privator.communication_center.call.OnCallCreationObserver
import com.privator.communication_center.call.OnCallEventObserver
import com.privator.communication_center.call_client.CallClient
import com.privator.communication_center.call_client.CallClientException
import com.privator.communication_center.call_client.CallClientStatus
import com.privator.communication_center.call_client.OnCallClientObserver
import com.privator.communication_center.call_client.OnIncomingCallObserver
import com.privator.communication_center.call_client.User
import com.privator.communication_center.live_pointer.LivePointer
import com.privator.communication_center.live_pointer.PointerEventListener
import com.privator.communication_center.live_pointer.model.CommunicationCenterPointerEvent
import com.privator.communication_center.live_pointer.model.PointerEvent
import com.privator.core_av.room.RoomToken
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import platformstub.PlatformServerStub

/**
 * Alice calls Bob, Bob answers, Alice points at Bob's video with the live pointer, then hangs up.
 * Robolectric stands in for the Android host; the platform's server is the stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner::class)
class CallExample {

    /** Prints what one user's observers receive */
    class Printer(private val name: String) : OnCallClientObserver, OnIncomingCallObserver, OnCallEventObserver, PointerEventListener {
        /**
         * Set when bob's incoming call arrives; run polls it to know the call can be answered.
         */
        var incoming: IncomingCall? = null
        /**
         * Set by onPointerIdle, which ends the pointer step.
         */
        var pointerIdle = false
        private fun say(what: String) = println("[$name] $what")
        override fun onCallClientInitialized(sessionUser: User) = say("signed in as ${sessionUser.userAlias}")
        override fun onCallClientReconnecting() = say("reconnecting")
        override fun onCallClientFailed(reason: CallClientException) = say("failed: ${reason.message}")
        override fun onCallClientResumed() = say("resumed")
        override fun onCallClientDestroyed() = say("destroyed")
        override fun onCallClientStopped() = say("stopped")
        /**
         * The incoming call is watched as soon as it arrives, so its status and start events are
         * printed too.
         */
        override fun onIncomingCall(call: IncomingCall) { incoming = call.also { it.addEventObserver(this) }; say("incoming call ${call.callID} from ${call.participants.caller.user.userAlias}") }
        override fun onCallUpgraded() = say("call upgraded")
        override fun onCallStatusChanged(call: Call, status: Call.Status) = say("call ${call.callID}: $status")
        override fun onCallStarted(call: Call, roomToken: RoomToken) = say("call ${call.callID} started")
        override fun onCallEnded(call: Call, callEndReason: Call.EndReason) = say("call ${call.callID} ended: $callEndReason")
        override fun onCallError(call: Call, reason: CallException) = say("call error: ${reason.message}")
        /**
         * Percent are relative to the video size the sender gave.
         */
        override fun onPointerEvent(call: Call, pointerEvent: PointerEvent) =
            say("pointer of ${pointerEvent.requester.user.userAlias} at ${pointerEvent.pointerPosition.horizontalPercent}% x ${pointerEvent.pointerPosition.verticalPercent}%")
        override fun onPointerIdle(call: Call, lastPointerEvent: PointerEvent) { pointerIdle = true; say("pointer of ${lastPointerEvent.requester.user.userAlias} idle") }
    }

    /** Callbacks come on the main looper: run it until [done] */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // Checked after each idle and test of done, so done gets one last look past the
            // deadline before the IllegalStateException.
            check(System.currentTimeMillis() < end) { "the example timed out" }
            Thread.sleep(10)
        }
    }

    @Test
    fun run() {
        // Free ports, and only example-app accepted, the id the SDK is initialised with just
        // below.
        val server = PlatformServerStub(setOf("example-app")).apply { start() }
        CommunicationCenter.init(
            CommunicationCenter.Builder(RuntimeEnvironment.getApplication(), "example-app")
                .setEnvironment(EnvironmentImpl(server.url, PlatformServerStub.SIGNALLING_PATH, ""))
        )
        val alice = Printer("alice")
        val bob = Printer("bob")
        // alice only observes her status; she dials and never receives.
        val aliceClient = CallClient().apply { addStatusObserver(alice); init("alice") }
        // bob also observes incoming calls, which is how Printer captures the call to answer.
        val bobClient = CallClient().apply { addStatusObserver(bob).addIncomingCallObserver(bob); init("bob") }
        // Both must be signed in first: the server delivers a dial only to a callee already
        // connected.
        waitFor { aliceClient.status == CallClientStatus.RUNNING && bobClient.status == CallClientStatus.RUNNING }

        var aliceCall: Call? = null
        // The created call is stored and watched in the success callback; on failure it stays null
        // and the next wait times out.
        aliceClient.call(listOf("bob"), object : OnCallCreationObserver {
            override fun onCallCreationSuccess(call: Call) { aliceCall = call.addEventObserver(alice) }
            override fun onCallCreationError(reason: CallCreationException) = println("[alice] call failed: ${reason.message}")
        })
        waitFor { bob.incoming != null }
        val bobCall = bob.incoming!!
        bobCall.answer()
        // Both sides must be CONNECTED before custom events are exchanged.
        waitFor { aliceCall?.status == Call.Status.CONNECTED && bobCall.status == Call.Status.CONNECTED }

        // bob serves as both listener and printer: sampling every 50 ms and reporting idle after
        // 500 ms without events.
        LivePointer.startListeningToPointerEvents(bobCall, bob, samplingPeriod = 50, idleTimeout = 500)
        // 320 of 640 wide and 90 of 360 high arrive as 50% and 25%; the last argument is the
        // sender's alias, which must be a participant for the event to be kept.
        aliceCall!!.sendCustomEvent(CustomCallEvent("live_pointer", CommunicationCenterPointerEvent(320f, 90f, 640f, 360f, "alice-camera", "alice")))
        // Idle comes 500 ms after the single event, so seeing it shows the event was received.
        waitFor { bob.pointerIdle }

        // The hang-up is relayed to bob, whose call must reach ENDED before teardown.
        aliceCall!!.hangUp(Call.EndReason.HANGUP)
        waitFor { bobCall.status == Call.Status.ENDED }
        aliceClient.destroy()
        bobClient.destroy()
        waitFor { true } // delivers the destroyed events
        // Stopped last, after destroy, so the clients leave a server that is still running.
        server.stop()
    }
}
