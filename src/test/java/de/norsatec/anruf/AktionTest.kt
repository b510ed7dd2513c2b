/*
 * Checks what happens when the user acts on the app's notifications. Each test starts with two
 * ringing calls, 42 and 43, pushed while the app is in the background. The tests then fire a
 * notification's PendingIntent or start the activity with the Intent it holds. They read the
 * results through active notifications, the events the host emits, Anruf.offeneAktion and the
 * rejection store in Anruf.prefs.
 */
package de.norsatec.anruf

import android.os.Looper
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AktionTest : AnrufTestBasis() {
  /**
   * Holds every body emitted on "onAnrufAktion" after horche(). The tests read it with single() or
   * last().
   */
  private val aktionen = mutableListOf<Map<String, Any?>>()

  @Before
  fun klingeln() {
    // Must run before the pushes. PushTest shows that a foreground push becomes an event and posts
    // no notification.
    imHintergrund()
    push("kind" to "call", "callerId" to "42", "callerName" to "Ana")
    // Two callers let each test check that acting on one call leaves the other ringing.
    push("kind" to "call", "callerId" to "43", "callerName" to "Ion")
  }

  /**
   * Ringing calls are tagged "norsatec_anruf:" plus the id "call:<callerId>". The !! fails the
   * test if that notification is missing.
   */
  private fun ruf(id: String) = gezeigt("norsatec_anruf:call:$id")!!

  /**
   * The host stub only reaches listeners that are present at emit time, so events from before this
   * call are not collected.
   */
  private fun horche() = app.reactHost.addListener("onAnrufAktion") { aktionen += it!! }

  @Test
  fun declineStopsThatCallKeepsTheRejectionAndTellsTheApp() {
    starte()
    horche()
    // Action 0 is decline. Sending it delivers the PendingIntent, and the idle() that follows runs
    // what it queued on the main looper before the checks.
    ruf("42").actions[0].actionIntent.send()
    shadowOf(Looper.getMainLooper()).idle()
    assertNull(gezeigt("norsatec_anruf:call:42"))
    assertNotNull(gezeigt("norsatec_anruf:call:43"))
    // The rejection is stored under the id "call:42", without the tag prefix.
    assertTrue(Anruf.kuerzlichAbgelehnt(app, "call:42"))
    assertEquals("ablehnen", aktionen.single()["aktion"])
    assertEquals("42", aktionen.single()["callerId"])
  }

  @Test
  fun answerAtStartShowsOverTheLockScreenAndStopsTheRinging() {
    // Action 1 is answer. savedIntent takes the Intent out of the PendingIntent so that it can
    // start the activity directly.
    val answer = shadowOf(ruf("42").actions[1].actionIntent).savedIntent
    val activity = starte(answer).get()
    assertTrue(shadowOf(activity).showWhenLocked)
    assertTrue(shadowOf(activity).turnScreenOn)
    assertNull(gezeigt("norsatec_anruf:call:42"))
    assertNotNull(gezeigt("norsatec_anruf:call:43"))
    // No listener is registered here, so the answer waits in offeneAktion.
    assertEquals("annehmen", Anruf.offeneAktion!!["aktion"])
  }

  @Test
  fun openAndMissedTapAsNewIntents() {
    val controller = starte()
    horche()
    // The content intent of a ringing call arrives as a new intent to the running activity, and
    // its notification stays.
    controller.newIntent(shadowOf(ruf("43").contentIntent).savedIntent)
    assertTrue(shadowOf(controller.get()).showWhenLocked)
    assertNotNull(gezeigt("norsatec_anruf:call:43"))
    assertEquals(mapOf("aktion" to "zeigen", "id" to "call:43"), aktionen.last().filterKeys { it in setOf("aktion", "id") })

    // The missed notice is tagged by callerId alone, "norsatec_verpasst:42", not by "call:42".
    push("kind" to "call-missed", "callerId" to "42", "callerName" to "Ana")
    val tap = shadowOf(gezeigt("norsatec_verpasst:42")!!.contentIntent).savedIntent
    controller.newIntent(tap)
    assertNull(gezeigt("norsatec_verpasst:42"))
    assertEquals("verpasst", aktionen.last()["aktion"])
    assertEquals("verpasst", Anruf.offeneAktion!!["aktion"])
    // The action fires once: the same intent again changes nothing.
    controller.newIntent(tap)
    // Two events: "zeigen" and the first "verpasst". The repeated tap added none.
    assertEquals(2, aktionen.size)
  }

  @Test
  fun rejectionsKeepTheNewestTenAndAnUnreadableStoreStartsOver() {
    // Twelve rejections are stored, but only the newest ten are kept, oldest first. Ids 1 and 2
    // drop out, so index 0 is "call:3".
    for (i in 1..12) Anruf.ablehnungMerken(app, mapOf("id" to "call:$i"))
    val gemerkt = JSONArray(Anruf.prefs(app).getString("abgelehnt", null))
    assertEquals(10, gemerkt.length())
    assertEquals("call:3", gemerkt.getJSONObject(0).getString("id"))
    assertFalse(Anruf.kuerzlichAbgelehnt(app, "call:2"))

    // Expects an unreadable store to read as "not declined" and to be replaced by a fresh list on
    // the next write.
    Anruf.prefs(app).edit().putString("abgelehnt", "kaputt").apply()
    assertFalse(Anruf.kuerzlichAbgelehnt(app, "call:12"))
    Anruf.ablehnungMerken(app, mapOf("id" to "call:1"))
    assertTrue(Anruf.kuerzlichAbgelehnt(app, "call:1"))
  }
}
