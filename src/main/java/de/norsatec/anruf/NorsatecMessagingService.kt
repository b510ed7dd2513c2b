package de.norsatec.anruf

import com.google.firebase.messaging.RemoteMessage
import expo.modules.notifications.service.ExpoFirebaseMessagingService

/**
 * Fängt data-only-Pushes zu Anrufen ab: im Vordergrund gehen sie an den
 * Push-Hörer der App, sonst zeigt [Anruf] sie an. Alle anderen Pushes gehen
 * an expo-notifications.
 */
class NorsatecMessagingService : ExpoFirebaseMessagingService() {

  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    val d = remoteMessage.data
    // Only messages without a notification part are checked for a call kind. Unknown kinds and
    // missing IDs fall through to super.
    if (remoteMessage.notification == null) {
      val behandelt = when (d["kind"]) {
        "call" -> anruf(d)
        "group-call" -> gruppenanruf(d)
        "call-missed" -> verpasst(d)
        else -> false
      }
      if (behandelt) return
    }
    // Sonst an expo-notifications.
    super.onMessageReceived(remoteMessage)
  }

  /** Eingehender 1:1-Anruf: im Vordergrund an den Push-Hörer, sonst Anzeige über [Anruf]. */
  private fun anruf(d: Map<String, String>): Boolean {
    // Without callerId this returns false, so the push goes to expo-notifications.
    val callerId = d["callerId"] ?: return false
    val daten = mutableMapOf(
      "art" to "anruf",
      "id" to "call:$callerId",
      "callerId" to callerId,
      "name" to (d["callerName"] ?: ""),
      "video" to (d["video"] ?: "0"),
    )
    d["callId"]?.let { daten["callId"] = it }
    d["url"]?.let { daten["url"] = it }
    if (Anruf.imVordergrund()) {
      // In the foreground nothing is shown and the rejection check is skipped. Listeners get the
      // same map plus the original kind.
      Anruf.pushHoerer?.invoke(daten + ("kind" to "call"))
      return true
    }
    // Kürzlich abgelehnte Anrufe nicht erneut klingeln lassen.
    if (Anruf.kuerzlichAbgelehnt(this, "call:" + callerId)) return true
    Anruf.zeige(this, daten)
    return true
  }

  /** Eingehender Gruppen-Anruf, behandelt wie [anruf]. */
  private fun gruppenanruf(d: Map<String, String>): Boolean {
    // callId takes precedence over groupId as the key, e.g. callId "g7" gives "group:g7".
    val callId = d["callId"] ?: d["groupId"] ?: return false
    val daten = mutableMapOf(
      "art" to "gruppe",
      "id" to "group:$callId",
      "name" to (d["groupName"] ?: ""),
      "starter" to (d["starterName"] ?: ""),
      "video" to (d["video"] ?: "0"),
    )
    d["callId"]?.let { daten["callId"] = it }
    d["groupId"]?.let { daten["groupId"] = it }
    d["url"]?.let { daten["url"] = it }
    if (Anruf.imVordergrund()) {
      Anruf.pushHoerer?.invoke(daten + ("kind" to "group-call"))
      return true
    }
    if (Anruf.kuerzlichAbgelehnt(this, "group:" + callId)) return true
    Anruf.zeige(this, daten)
    return true
  }

  /** "Verpasster Anruf" → Anruf verwerfen, Bescheid-Benachrichtigung. */
  private fun verpasst(d: Map<String, String>): Boolean {
    val callerId = d["callerId"] ?: return false
    // This runs before the foreground check, so a ringing call is also ended while the app is
    // open. It uses the same "call:" key it was shown under.
    Anruf.beende(this, "call:$callerId")
    val daten = mapOf(
      "art" to "anruf",
      "callerId" to callerId,
      "name" to (d["callerName"] ?: ""),
      "video" to (d["video"] ?: "0"),
      "url" to (d["url"] ?: "/nachrichten"),
    )
    if (Anruf.imVordergrund()) {
      Anruf.pushHoerer?.invoke(daten + ("kind" to "call-missed"))
      return true
    }
    Anruf.verpasst(this, daten)
    return true
  }
}
