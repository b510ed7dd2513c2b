/*
 * Calls the NorsatecAnruf module's functions by name through the host stub, as JavaScript would.
 * It checks ringing and ending calls, events up to the host's destruction, collecting rejections,
 * language choice, the lock-screen flags, foreground state and the full-screen settings screen.
 * Each test calls starte() first, because the host creates the module's definitions only when the
 * activity loads it.
 */
package de.norsatec.anruf

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ModuleTest : AnrufTestBasis() {
  /**
   * getValue in the host stub throws if the module or the function is not defined.
   */
  private fun js(function: String, vararg args: Any?) = app.reactHost.call("NorsatecAnruf", function, *args)

  /**
   * Compared as a set, so the posting order does not matter.
   */
  private fun klingelnd() = nm.activeNotifications.map { it.tag }.toSet()

  @Test
  fun callsRingAndStopAsJavaScriptAsks() {
    starte()
    js("kanaeleAnlegen")
    // The tag uses the given id as it is, with no "call:" prefix.
    js("zeigeAnruf", mapOf("id" to "a", "name" to "Ana"))
    js("zeigeAnruf", mapOf("id" to "b", "name" to "Ion"))
    // A call without an id posts nothing.
    js("zeigeAnruf", mapOf("name" to "ohne Id"))
    assertEquals(setOf("norsatec_anruf:a", "norsatec_anruf:b"), klingelnd())
    js("beendeAnruf", "a")
    assertEquals(setOf("norsatec_anruf:b"), klingelnd())
    // A null id ends every ringing call.
    js("beendeAnruf", null)
    assertEquals(emptySet<String>(), klingelnd())
  }

  @Test
  fun eventsReachTheCallerUntilTheHostIsDestroyed() {
    starte()
    val events = mutableListOf<String>()
    // Both listeners append to one list, so the assertion also checks the order across the two
    // events.
    app.reactHost.addListener("onAnrufAktion") { events += "aktion:" + it!!["aktion"] }
    app.reactHost.addListener("onAnrufPush") { events += "push:" + it!!["kind"] }
    push("kind" to "call", "callerId" to "42")
    // A null activity and an Intent with only EXTRA_AKTION still produce a "zeigen" event.
    Anruf.intentPruefen(null, Intent().putExtra(Anruf.EXTRA_AKTION, "zeigen"))
    assertEquals(listOf("push:call", "aktion:zeigen"), events)
    // startIntent hands out the pending action once, then null.
    assertEquals(mapOf("aktion" to "zeigen"), js("startIntent"))
    assertNull(js("startIntent"))
    // The stub's destroy() runs each module's OnDestroy, which is expected to clear both Anruf
    // listeners.
    app.reactHost.destroy()
    assertNull(Anruf.aktionsHoerer)
    assertNull(Anruf.pushHoerer)
  }

  @Test
  fun rejectionsAreCollectedOnceAndStillFilterFor90Seconds() {
    starte()
    assertEquals(emptyList<Any>(), js("abgelehnteAnrufe"))
    Anruf.ablehnungMerken(app, mapOf("id" to "call:42"))
    // Adds an entry with zeit 1, far older than 90 seconds.
    Anruf.prefs(app).edit().putString("abgelehnt", mitAltemEintrag()).apply()
    // The first collection returns every stored entry, old ones included, in stored order. A
    // second collection returns nothing.
    val abgeholt = js("abgelehnteAnrufe") as List<*>
    assertEquals(listOf("call:42", "call:alt"), abgeholt.map { (it as Map<*, *>)["id"] })
    assertEquals(emptyList<Any>(), js("abgelehnteAnrufe"))
    // A collected recent rejection still counts as declined, while the expired entry is gone from
    // the store.
    assertTrue(Anruf.kuerzlichAbgelehnt(app, "call:42"))
    assertFalse(Anruf.prefs(app).getString("abgelehnt", "")!!.contains("call:alt"))
  }

  /**
   * dropLast(1) removes the array's closing "]". This needs at least one stored entry, which the
   * earlier ablehnungMerken provides; "[]" would become invalid JSON.
   */
  private fun mitAltemEintrag() =
      Anruf.prefs(app).getString("abgelehnt", "[]")!!.dropLast(1) + """,{"id":"call:alt","zeit":1}]"""

  @Test
  fun languageIsSetWithGermanAsFallback() {
    starte()
    js("setzeSprache", "ro")
    assertEquals("Respinge", Anruf.text(app, "ablehnen"))
    js("setzeSprache", "fr")
    // "fr" has no texts, so German is used.
    assertEquals("Ablehnen", Anruf.text(app, "ablehnen"))
  }

  @Test
  fun screenForegroundAndFullScreenSettings() {
    // Starting with EXTRA_AKTION "zeigen" turns on show-when-locked, and bildschirmNormal turns it
    // off again.
    val activity = starte(Intent(launch).putExtra(Anruf.EXTRA_AKTION, "zeigen")).get()
    assertTrue(shadowOf(activity).showWhenLocked)
    js("bildschirmNormal")
    assertFalse(shadowOf(activity).showWhenLocked)
    // True with Robolectric's default process list, false after imHintergrund().
    assertEquals(true, js("imVordergrund"))
    imHintergrund()
    assertEquals(false, js("imVordergrund"))

    // On API 34+ the NotificationManager answers; Robolectric's refuses.
    assertEquals(false, js("vollbildErlaubt"))

    js("vollbildEinstellungenOeffnen")
    val einstellungen = shadowOf(app).nextStartedActivity
    assertEquals("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT", einstellungen.action)
    assertEquals(Uri.parse("package:de.norsatec.app"), einstellungen.data)
    // Where that screen does not exist, the app's details open instead.
    shadowOf(app).checkActivities(true)
    val details = Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:de.norsatec.app"))
    // Only the details intent is given a resolver, so only the fallback can start.
    @Suppress("DEPRECATION") shadowOf(app.packageManager).addResolveInfoForIntent(details, ResolveInfo().apply {
      activityInfo = ActivityInfo().apply { packageName = "android"; name = "Details" }
    })
    js("vollbildEinstellungenOeffnen")
    assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(app).nextStartedActivity.action)
  }
}
