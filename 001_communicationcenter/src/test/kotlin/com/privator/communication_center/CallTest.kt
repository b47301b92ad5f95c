/*
 * Checks call flows between several clients on TestPlatform's stub server: dialing, joining by
 * URL, push notifications, answer, decline, hang-up, upgrade, and delivery of a still-ringing call
 * after authentication. It also drives DialCallAck and ActiveCallsAck by hand. dial returns the
 * outgoing Call and one IncomingCall per callee. Each client record collects events, statuses, end
 * reasons, incoming calls and call errors from its observers. Tests poll these with await, or use
 * settle to let posted work drain before checking that a list is complete.
 */
package com.privator.communication_center

import com.privator.communication_center.TestPlatform.await
import com.privator.communication_center.TestPlatform.client
import com.privator.communication_center.TestPlatform.dial
import com.privator.communication_center.TestPlatform.settle
import com.privator.communication_center.call.Call
import com.privator.communication_center.call.CallType
import com.privator.communication_center.call.IncomingCall
import com.privator.communication_center.call.participant.CallParticipant
import com.privator.communication_center.call.participant.CallParticipantStatus
import com.privator.communication_center.call.participant.OnCallParticipantObserver
import com.privator.communication_center.call_client.CallClientUser
import com.privator.communication_center.call_client.CallUpgradeException
import com.privator.communication_center.call_client.OnNotificationObserver
import com.privator.communication_center.callbacks.ActiveCallsAck
import com.privator.communication_center.callbacks.DialCallAck
import com.privator.communication_center.socket.CallRoomSocketChannel
import io.socket.client.NoAck
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class CallTest {

    @Before
    fun setUp() {
        TestPlatform.init()
    }

    @After
    fun tearDown() = TestPlatform.destroyClients()

    /**
     * Returns a lambda, so `call.statusOf("bob")` reads the participant's status at that moment.
     * `!!` fails the test when the alias is not a participant.
     */
    private val Call.statusOf get() = { alias: String -> participants.getParticipant(alias)!!.status }

    @Test
    fun `call dials the callee, whose incoming call rings`() {
        val alice = client("alice-call")
        val bob = client("bob-call")
        val (call, incoming) = dial(alice, bob)
        assertEquals(Call.Direction.OUTGOING, call.direction)
        assertEquals(Call.Status.DIALING, call.status)
        assertEquals("alice-call", call.participants.caller.user.userAlias)
        assertEquals(CallParticipantStatus.INVITED, call.statusOf("bob-call"))
        // While still dialing, the caller's client already holds the call as ongoing and reports
        // busy.
        assertSame(call, alice.client.ongoingCall)
        assertTrue(alice.client.busy)
        assertEquals(Call.Direction.INCOMING, incoming.single().direction)
        assertEquals(Call.Status.RINGING, incoming.single().status)
        // Both sides see the same callID for one call.
        assertEquals(call.callID, incoming.single().callID)
    }

    @Test
    fun `a dial with no callee or from a stopped client fails`() {
        val alice = client("alice-refused-dial")
        val creation = CreationRecorder()
        // An empty callee list is refused with its own message.
        alice.client.call(emptyList(), creation)
        await("refusal") { creation.errors.isNotEmpty() }
        assertEquals("No callee to dial", creation.errors.single().message)

        alice.client.stop()
        await("stopped") { alice.events.contains("stopped") }
        // The same recorder is reused, so this second failure is errors[1]. A stopped client's
        // channel reports "Channel is disconnected".
        alice.client.call(listOf("bob"), creation)
        await("disconnected") { creation.errors.size == 2 }
        assertEquals("Channel is disconnected", creation.errors.last().message)
    }

    @Test
    fun `join enters the room its url names`() {
        val alice = client("alice-join")
        val bob = client("bob-join")
        val carol = client("carol-join")
        val (call, _) = dial(alice, bob)
        val creation = CreationRecorder()
        // The URL ends with the call id, which names the room to enter.
        carol.client.join("https://calls.example/room/${call.callID}", creation)
        await("joined") { creation.calls.isNotEmpty() }
        val joined = creation.calls.single().also { carol.watch(it) }
        assertEquals(call.callID, joined.callID)
        await("carol connected") { joined.status == Call.Status.CONNECTED }
        // The caller's own call object sees the joiner as an ANSWERED participant.
        await("alice sees carol") { call.participants.getParticipant("carol-join")?.status == CallParticipantStatus.ANSWERED }

        // A room unknown to the server is refused through the same recorder.
        carol.client.join("https://calls.example/room/unknown", creation)
        await("unknown room refused") { creation.errors.isNotEmpty() }
    }

    @Test
    fun `a push notification gives the incoming call`() {
        val bob = client("bob-push")
        val received = CopyOnWriteArrayList<Any>()
        val observer = object : OnNotificationObserver {
            override fun onSuccess(call: IncomingCall) { received += call }
            override fun onError(error: String) { received += error }
        }
        // Mirrors the server's success envelope, with roomAlias becoming the call's callID, as the
        // assertion below shows.
        val data = """{"status":"success","data":{"roomAlias":"push-room","initiator":"alice-push","users":[
            {"user":{"userAlias":"alice-push"},"status":"ANSWERED"},{"user":{"userAlias":"bob-push"},"status":"INVITED"}]}}"""
        // There is no await before reading received, so for these inputs handleNotification
        // reports to the observer before it returns.
        bob.client.handleNotification(data, observer)
        bob.client.handleNotification("not json", observer)
        val call = received.first() as IncomingCall
        assertEquals("push-room", call.callID)
        assertEquals(Call.Status.RINGING, call.status)
        // Text that is not JSON comes back as an error String rather than a thrown exception.
        assertTrue(received[1] is String)
    }

    @Test
    fun `answer connects both sides, whose participants follow`() {
        val alice = client("alice-answer")
        val bob = client("bob-answer")
        val (call, incoming) = dial(alice, bob)
        // Attached before answer, so the recorder sees the callee's status change.
        val participants = ParticipantRecorder().also { call.participants.addObserver(it) }
        incoming.single().answer()
        await("bob connected") { bob.events.contains("started") }
        await("alice connected") { alice.events.contains("started") }
        // The callee passes through ANSWERING; the caller starts at ANSWERED.
        assertEquals(listOf(Call.Status.ANSWERING, Call.Status.ANSWERED, Call.Status.CONNECTING, Call.Status.CONNECTED), bob.statuses)
        assertEquals(listOf(Call.Status.ANSWERED, Call.Status.CONNECTING, Call.Status.CONNECTED), alice.statuses)
        assertSame(incoming.single(), bob.client.ongoingCall)
        await("participant status") { participants.changes.isNotEmpty() }
        // Only the callee's change is recorded; the caller's own participant status is not
        // reported here.
        assertEquals("bob-answer:ANSWERED", participants.changes.single())
    }

    @Test
    fun `decline ends both sides with DECLINED and keeps that reason`() {
        val alice = client("alice-decline")
        val bob = client("bob-decline")
        val (call, incoming) = dial(alice, bob)
        // The decline reason is DO_NOT_DISTURB, yet both sides end with EndReason.DECLINED.
        incoming.single().decline(Call.DeclineReason.DO_NOT_DISTURB)
        // settle(0) only runs already-posted main-thread work. The callee's transitions are local,
        // so no server round trip is needed.
        settle(0)
        assertEquals(listOf(Call.Status.DECLINING, Call.Status.DECLINED, Call.Status.ENDED), bob.statuses)
        assertEquals(listOf(Call.EndReason.DECLINED), bob.ended)
        await("alice ended") { alice.ended.isNotEmpty() }
        // The participant update reaches the caller after its end callback, so the test waits
        // again before reading it.
        settle()
        assertEquals(CallParticipantStatus.DECLINED, call.statusOf("bob-decline"))
        assertEquals(listOf(Call.EndReason.DECLINED), alice.ended)
        assertEquals(Call.EndReason.DECLINED, call.endReason)
        assertNull(alice.client.ongoingCall)
    }

    @Test
    fun `a decline from one of two callees leaves the call up`() {
        val alice = client("alice-two")
        val bob = client("bob-two")
        val carol = client("carol-two")
        val (call, incoming) = dial(alice, bob, carol)
        // incoming follows the order of the callees given to dial, so first() is bob's.
        incoming.first().decline(Call.DeclineReason.NO_ANSWER)
        await("bob declined") { call.statusOf("bob-two") == CallParticipantStatus.DECLINED }
        settle()
        // With carol still invited, one decline leaves the caller DIALING and carol RINGING.
        assertEquals(Call.Status.DIALING, call.status)
        assertEquals(Call.Status.RINGING, incoming.last().status)
    }

    @Test
    fun `hang up ends the call with its reason on both sides`() {
        val alice = client("alice-hangup")
        val bob = client("bob-hangup")
        val (call, incoming) = dial(alice, bob)
        incoming.single().answer()
        await("alice connected") { call.status == Call.Status.CONNECTED }
        // Cleared so that only the hang-up transitions are checked.
        alice.statuses.clear()
        call.hangUp(Call.EndReason.HANGUP)
        settle(0)
        assertEquals(listOf(Call.Status.HANGING_UP, Call.Status.HUNG_UP, Call.Status.ENDED), alice.statuses)
        assertEquals(listOf(Call.EndReason.HANGUP), alice.ended)
        // busy is false as soon as the local end completes.
        assertFalse(alice.client.busy)
        await("bob ended") { bob.ended.isNotEmpty() }
        // The remote side ends with the reason the caller gave.
        assertEquals(Call.EndReason.HANGUP, incoming.single().endReason)
        assertNull(bob.client.ongoingCall)
    }

    @Test
    fun `upgrade reaches the requester on the ack and the others by event, a refusal is an error`() {
        val alice = client("alice-upgrade")
        val bob = client("bob-upgrade")
        val (call, incoming) = dial(alice, bob)
        val aliceParticipants = ParticipantRecorder().also { call.participants.addObserver(it) }
        val bobParticipants = ParticipantRecorder().also { incoming.single().participants.addObserver(it) }
        call.upgradeCallType()
        await("alice upgraded") { call.isUpgraded && alice.events.contains("upgraded") }
        await("bob upgraded") { incoming.single().isUpgraded && bob.events.contains("upgraded") }
        // Both sides report the requester as the participant who upgraded, to AUDIO_VIDEO.
        assertEquals(listOf("alice-upgrade:AUDIO_VIDEO"), aliceParticipants.upgrades)
        assertEquals(listOf("alice-upgrade:AUDIO_VIDEO"), bobParticipants.upgrades)

        call.hangUp(Call.EndReason.HANGUP)
        settle()
        // An upgrade after hang-up is refused, and the refusal arrives as a CallUpgradeException
        // in callErrors.
        call.upgradeCallType()
        await("refusal") { alice.callErrors.isNotEmpty() }
        assertTrue(alice.callErrors.single() is CallUpgradeException)
    }

    @Test
    fun `a call that still rings reaches the user once authenticated`() {
        val alice = client("alice-active")
        val creation = CreationRecorder()
        alice.client.call(listOf("bob-active"), creation)
        await("call created") { creation.calls.isNotEmpty() }
        // bob's client is created only after the call exists, so the incoming call can only reach
        // bob once the server knows he has authenticated.
        val bob = client("bob-active")
        await("incoming") { bob.incoming.isNotEmpty() }
        assertEquals(creation.calls.single().callID, bob.incoming.single().callID)
    }

    @Test
    fun `dial and active-calls acks post success and read failures`() {
        // The channel is never connected; the acks below are driven by hand.
        val channel = CallRoomSocketChannel(CommunicationCenter.instance!!.environment!!, TestPlatform.APP_ID, CallClientUser("nobody"))
        val results = CopyOnWriteArrayList<String?>()
        // Builds a fresh ack for each case, with a 1000 timeout. Success records
        // "success:<alias>".
        fun ack() = DialCallAck("room:create", JSONObject(), 1000, channel, { alias, _, _, _ -> results += "success:$alias" }, { results += it })

        ack().call(JSONObject("""{"status":"success","data":{"roomAlias":"r1","callHost":{},"initiator":"a","users":[]}}"""))
        // The success callback is posted to the main looper, so nothing is recorded until settle.
        assertTrue("success is posted, not called", results.isEmpty())
        ack().call(JSONObject("""{"status":"error","error":{"code":"404","reason":"not_found","message":"gone"}}"""))
        // No argument, NoAck and a malformed string give the null, timeout and parsing messages in
        // that order.
        ack().call()
        ack().call(NoAck())
        ack().call("{not json")
        settle(0)
        // "success:r1" comes first although the failures were triggered later, so failures are
        // posted in call order too.
        assertEquals(listOf("success:r1", "gone", "Server response was null!!", "Server response timed out!!", "Response parsing failed"), results)

        results.clear()
        fun activeCallsAck() = ActiveCallsAck("room:get_active_calls_list", JSONObject(), 1000, channel, { calls -> results += calls!!.joinToString { it.callId } }, { results += it })
        // Each activeCalls entry's roomAlias becomes that call's callId.
        activeCallsAck().call(JSONObject("""{"status":"success","data":{"activeCalls":[{"roomAlias":"r2","initiator":"a","users":[],"options":{}}]}}"""))
        activeCallsAck().call(NoAck())
        settle(0)
        assertEquals(listOf("r2", "Server response timed out!!"), results)
    }

    /**
     * Formats "alias:status" and "alias:callType" strings, so whole sequences can be checked with
     * one equality.
     */
    private class ParticipantRecorder : OnCallParticipantObserver {
        val changes = CopyOnWriteArrayList<String>()
        val upgrades = CopyOnWriteArrayList<String>()
        override fun onCallParticipantStatusChanged(participant: CallParticipant) { changes += "${participant.user.userAlias}:${participant.status}" }
        override fun onCallParticipantUpgradedCallType(participant: CallParticipant, callType: CallType) { upgrades += "${participant.user.userAlias}:$callType" }
    }
}
