/*
 * Checks, under Robolectric, the SDK entry singleton and a few of its models. It covers
 * initialisation with defaults and with a builder, and the release hand-off to the audio/video
 * core. It also covers observer delivery onto the main looper, and how a dial response splits its
 * users into caller and callees. Each test starts from TestPlatform, whose reset clears the
 * singleton by reflection, so tests do not depend on run order. The lookup test parses its JSON
 * with the instance's Gson, so init has to come first.
 */
package com.privator.communication_center

import android.os.Looper
import com.privator.communication_center.call.Call
import com.privator.communication_center.call.OnCallCreationObservable
import com.privator.communication_center.call.OnCallCreationObserver
import com.privator.communication_center.call.CallCreationException
import com.privator.communication_center.call.participant.BaseCallParticipant
import com.privator.communication_center.call.participant.CallParticipantStatus
import com.privator.communication_center.call_client.CallClientUser
import com.privator.communication_center.networking.models.DialCallResponse
import com.privator.core_av.PrivatorCoreAV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommunicationCenterTest {

    /**
     * A getter rather than a stored value, so each use asks Robolectric for the application of the
     * test that is running.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun `set-up holds its app id, environment and Gson, and release reaches the AV core until init again`() {
        TestPlatform.reset()
        // With the singleton cleared, getInstance is expected to throw, and so is initWithDefaults
        // when the app id is blank.
        assertThrows(Throwable::class.java) { CommunicationCenter.getInstance() }
        assertThrows(Throwable::class.java) { CommunicationCenter.initWithDefaults(context, " ") }

        // initWithDefaults both returns the instance and registers it: getInstance then hands back
        // the same object, with the sandbox environment and a Gson that writes compact JSON.
        val defaults = CommunicationCenter.initWithDefaults(context, "app-1")
        assertSame(defaults, CommunicationCenter.getInstance())
        assertEquals("app-1", defaults.app_id)
        assertEquals(Environment.sandbox(), defaults.environment)
        assertEquals("{\"a\":1}", defaults.gson.toJson(mapOf("a" to 1)))

        val environment = EnvironmentImpl("http://127.0.0.1:1", "/sdk/socket", "q=1")
        // reset first clears the instance made just above, so init with a builder starts from no
        // singleton.
        val configured = TestPlatform.run { reset(); CommunicationCenter.init(CommunicationCenter.Builder(context, "app-2").setEnvironment(environment)) }
        assertEquals("app-2", configured.app_id)
        assertEquals(environment, configured.environment)

        // Init is expected to create the audio/video core and release to drop it; in the stub
        // core, release clears the instance only when it is the current one.
        assertNotNull(PrivatorCoreAV.getInstance())
        configured.release()
        assertNull(PrivatorCoreAV.getInstance())

        // Init after release, with no reset, is expected to succeed and bring the core back, so
        // release must leave the SDK ready to be initialised again.
        val again = CommunicationCenter.init(CommunicationCenter.Builder(context, "app-3").setEnvironment(environment))
        assertEquals("app-3", again.app_id)
        assertNotNull(PrivatorCoreAV.getInstance())
    }

    @Test
    fun `observables deliver on the main looper`() {
        TestPlatform.init()
        val received = mutableListOf<String>()
        val observer = object : OnCallCreationObserver {
            override fun onCallCreationSuccess(call: Call) {}
            override fun onCallCreationError(reason: CallCreationException) { received += Thread.currentThread().name + ":" + reason.message }
        }
        val observable = OnCallCreationObservable().apply { addObserver(observer) }
        // The error is raised on a worker thread that is joined before the checks, yet nothing is
        // recorded until the main looper is idled. This shows the observable posts to the main
        // looper, and the recorded thread name shows where the callback ran.
        val worker = Thread { observable.onCallCreationError(CallCreationException("boom")) }.apply { start(); join() }
        assertTrue(received.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Looper.getMainLooper().thread.name + ":boom"), received)
        assertNotNull(worker)
    }

    @Test
    fun `dial responses split initiator and remotes`() {
        TestPlatform.init()
        // Local helper that pairs an alias with a status.
        fun participant(alias: String, status: CallParticipantStatus) = BaseCallParticipant(CallClientUser(alias), status)
        val response = DialCallResponse("room", null, "alice").apply {
            users = listOf(participant("bob", CallParticipantStatus.INVITED), participant("alice", CallParticipantStatus.ANSWERED))
        }
        // participants is derived on each read from initiator and users: the user whose alias is
        // the initiator becomes the caller with its own status, and the rest become callees in
        // list order.
        val split = response.participants!!
        assertEquals("alice", split.caller.user.userAlias)
        assertEquals(CallParticipantStatus.ANSWERED, split.caller.status)
        assertEquals(listOf("bob"), split.callees!!.map { it.user.userAlias })

        // With an initiator not among the users, the caller is built for that alias with status
        // INVITED, and every user, here both, stays a callee.
        response.initiator = "carol"
        val absent = response.participants!!
        assertEquals("carol", absent.caller.user.userAlias)
        assertEquals(CallParticipantStatus.INVITED, absent.caller.status)
        assertEquals(2, absent.callees!!.size)

        // Without an initiator there is no caller at all, and participants is null.
        response.initiator = null
        assertNull(response.participants)
    }

    @Test
    fun `participant lookups and upgrades`() {
        TestPlatform.init()
        // Shaped as a server reply would be: alice is both initiator and ANSWERED, bob is INVITED.
        val json = """{"roomAlias":"r","initiator":"alice","users":[{"user":{"userAlias":"alice"},"status":"ANSWERED"},{"user":{"userAlias":"bob"},"status":"INVITED"}]}"""
        val participants = CommunicationCenter.instance!!.gson.fromJson(json, DialCallResponse::class.java).participants!!

        // getCaller and getCallee match only on their own side: alice is found only as caller, bob
        // only as callee.
        assertEquals("alice", participants.getCaller("alice")!!.user.userAlias)
        assertNull(participants.getCaller("bob"))
        assertEquals("bob", participants.getCallee("bob")!!.user.userAlias)
        assertNull(participants.getCallee("alice"))
        // getParticipant takes either a user or an alias and returns the very object the side
        // lookups give.
        assertSame(participants.getCallee("bob"), participants.getParticipant(CallClientUser("bob")))
        assertNull(participants.getParticipant("dave"))

        // upgradeParticipant gives null for an unknown alias; for a known one it yields an audio
        // and video participant that is also appended to upgradedParticipants.
        assertNull(participants.upgradeParticipant("dave"))
        val upgraded = participants.upgradeParticipant("bob")!!
        assertEquals(com.privator.communication_center.call.CallType.AUDIO_VIDEO, upgraded.callType)
        assertEquals(listOf(upgraded), participants.upgradedParticipants)
    }
}
