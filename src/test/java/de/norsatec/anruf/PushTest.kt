/*
 * Delivers pushes to the messaging service and checks what it posts. A "call" in the background
 * rings with a call-style notification. A recent rejection suppresses it. "group-call" is keyed by
 * callId or groupId. "call-missed" ends the ringing and leaves one notice. In the foreground,
 * pushes become pushHoerer events. Pushes of other kinds, pushes missing their id and pushes with
 * a notification part go to Expo. Texts and channel names follow the "sprache" preference, German
 * by default.
 */
package de.norsatec.anruf

import android.app.ActivityManager
import android.app.Notification
import android.content.ComponentName
import de.norsatec.app.MainActivity
import expo.modules.notifications.service.ExpoFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class PushTest : AnrufTestBasis() {
  /**
   * Pushes handed to Expo are counted by the log lines under Expo's messaging tag.
   */
  private fun anExpo() = ShadowLog.getLogsForTag(ExpoFirebaseMessagingService.TAG).map { it.msg }

  @Test
  fun callInTheBackgroundRings() {
    imHintergrund()
    push("kind" to "call", "callerId" to "42", "callerName" to "Ana", "video" to "true")
    val n = gezeigt("norsatec_anruf:call:42")!!
    assertEquals(Anruf.KANAL_KLINGELN, n.channelId)
    assertEquals("Ana", n.titel())
    assertEquals("Eingehender Videoanruf", n.text())
    // The template extra names the platform's CallStyle, so the styled version was posted, not the
    // plain one.
    assertEquals("android.app.Notification\$CallStyle", n.extras.getString(Notification.EXTRA_TEMPLATE))
    assertTrue(n.extras.getBoolean(Notification.EXTRA_CALL_IS_VIDEO))
    // Decline and answer.
    assertEquals(2, n.actions.size)
    // FLAG_INSISTENT makes the sound repeat until the notification is handled.
    assertTrue(n.flags and Notification.FLAG_INSISTENT != 0)
    // The ringing ends by itself after 45,000 ms.
    assertEquals(45_000L, n.timeoutAfter)
    val main = ComponentName(app, MainActivity::class.java)
    assertEquals(main, shadowOf(n.contentIntent).savedIntent.component)
    assertEquals(main, shadowOf(n.fullScreenIntent).savedIntent.component)
    val kanal = nm.getNotificationChannel(Anruf.KANAL_KLINGELN)
    assertNotNull(kanal.sound)
    assertTrue(kanal.shouldVibrate())
  }

  @Test
  fun recentlyDeclinedOrUnnamedCalls() {
    imHintergrund()
    // A rejection recorded just now suppresses the next push for "call:42".
    Anruf.ablehnungMerken(app, mapOf("id" to "call:42"))
    push("kind" to "call", "callerId" to "42")
    assertNull(gezeigt("norsatec_anruf:call:42"))
    // Older than 90 s: it rings again, a blank name shows as "?".
    Anruf.prefs(app).edit().putString("abgelehnt", """[{"id":"call:42","zeit":1}]""").apply()
    // A blank name shows as "?".
    push("kind" to "call", "callerId" to "42", "callerName" to " ")
    assertEquals("?", gezeigt("norsatec_anruf:call:42")!!.titel())
  }

  @Test
  fun groupCallIsKeyedByCallIdAndNamesItsStarter() {
    imHintergrund()
    // The tag uses callId "g7". The title is the group's name and the text names the starter.
    push("kind" to "group-call", "callId" to "g7", "groupId" to "team", "groupName" to "Team", "starterName" to "Ion")
    val n = gezeigt("norsatec_anruf:group:g7")!!
    assertEquals("Team", n.titel())
    assertEquals("Gruppenanruf von Ion", n.text())
    Anruf.prefs(app).edit().putString("sprache", "ro").apply()
    // Without a callId, the tag falls back to groupId. Without a group name or starter, both title
    // and text use the generic Romanian label read from "sprache".
    push("kind" to "group-call", "groupId" to "team")
    val ro = gezeigt("norsatec_anruf:group:team")!!
    assertEquals("Apel de grup", ro.titel())
    assertEquals("Apel de grup", ro.text())
  }

  @Test
  fun missedCallStopsTheRingingAndLeavesOneNotice() {
    imHintergrund()
    push("kind" to "call", "callerId" to "42", "callerName" to "Ana")
    push("kind" to "call-missed", "callerId" to "42", "callerName" to "Ana")
    // The repeated missed push replaces the notice with the same tag, leaving one. Its "1" counts
    // as video just as "true" does.
    push("kind" to "call-missed", "callerId" to "42", "callerName" to "Ana", "video" to "1")
    assertNull(gezeigt("norsatec_anruf:call:42"))
    assertEquals(1, nm.activeNotifications.size)
    val n = gezeigt("norsatec_verpasst:42")!!
    assertEquals(Anruf.KANAL_NACHRICHTEN, n.channelId)
    assertEquals("Verpasster Videoanruf", n.text())
    assertTrue(n.flags and Notification.FLAG_AUTO_CANCEL != 0)
    assertEquals(ComponentName(app, MainActivity::class.java), shadowOf(n.contentIntent).savedIntent.component)
  }

  @Test
  fun pushesInTheForegroundAreEventsAndMissedStillStopsTheRinging() {
    imHintergrund()
    push("kind" to "call", "callerId" to "42")
    // An empty process list makes the app count as in the foreground.
    shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(emptyList())
    val gehoert = mutableListOf<Map<String, String>>()
    Anruf.pushHoerer = { gehoert += it }
    push("kind" to "call", "callerId" to "43")
    push("kind" to "call-missed", "callerId" to "42")
    // Nothing is posted in the foreground, and the missed push still cancelled call 42, which had
    // rung in the background.
    assertEquals(0, nm.activeNotifications.size)
    assertEquals(listOf("call", "call-missed"), gehoert.map { it["kind"] })
    // The call event gains the id "call:43", and the missed event a url.
    assertEquals("call:43", gehoert[0]["id"])
    assertEquals("/nachrichten", gehoert[1]["url"])
  }

  @Test
  fun otherPushesGoToExpoNotifications() {
    imHintergrund()
    // An unknown kind, calls without callerId, callId or groupId, and a push with a notification
    // part all go to Expo: five in all.
    push("kind" to "chat")
    push("kind" to "call")
    push("kind" to "group-call")
    push("kind" to "call-missed")
    push("kind" to "call", "callerId" to "42", benachrichtigung = mapOf("title" to "Hallo"))
    assertEquals(5, anExpo().size)
    assertEquals(0, nm.activeNotifications.size)
  }

  @Test
  fun channelsAreMadeOnceInTheSetLanguage() {
    Anruf.prefs(app).edit().putString("sprache", "ro").apply()
    // The channels are created in Romanian. The second call, in German, renames nothing and adds
    // nothing.
    Anruf.kanaeleAnlegen(app)
    Anruf.prefs(app).edit().putString("sprache", "de").apply()
    Anruf.kanaeleAnlegen(app)
    assertEquals("Apeluri primite", nm.getNotificationChannel(Anruf.KANAL_KLINGELN).name)
    assertEquals("Mesaje", nm.getNotificationChannel(Anruf.KANAL_NACHRICHTEN).name)
    assertEquals(2, nm.notificationChannels.size)
  }
}
