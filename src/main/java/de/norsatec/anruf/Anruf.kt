/*
 * Shows and clears call notifications: a ringing incoming-call notification with accept and
 * decline actions, and a separate missed-call notification. The tap and accept actions open the
 * app's launcher activity with an extra naming the action and a bundle of the call data.
 * intentPruefen reads such an intent back, unlocks the screen, clears the matching notification,
 * stores the data in offeneAktion and passes it to aktionsHoerer. ablehnungMerken keeps a short
 * JSON history of declines in shared preferences, from which unseen entries can be collected once
 * and recent declines of an id checked. All user-facing text comes from a German and Romanian
 * table picked by a stored language setting.
 */
package de.norsatec.anruf

import android.app.Activity
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject

object Anruf {
  /**
   * Channel ids are used both when creating the channels and when building notifications, so both
   * must name the same channel.
   */
  const val KANAL_KLINGELN = "anruf_klingelt"
  const val KANAL_NACHRICHTEN = "nachrichten"
  const val EXTRA_AKTION = "norsatec_anruf" // intent extra: string
  const val EXTRA_DATEN = "norsatec_anruf_daten" // intent extra: bundle

  private const val INTENT_AKTION = "de.norsatec.anruf.ANRUF"
  /**
   * A notification is identified by tag plus id; the tag carries the call id, so several calls can
   * ring side by side while sharing this id.
   */
  private const val ID_KLINGELN = 4711
  private const val ID_VERPASST = 4712
  private const val TAG_KLINGELN = "norsatec_anruf:"
  private const val TAG_VERPASST = "norsatec_verpasst:"
  private const val PREFS = "norsatec_anruf"
  /**
   * Passed to setTimeoutAfter, so the system removes a ringing notification after 45 seconds.
   */
  private const val KLINGELN_MS = 45_000L
  /**
   * Window for both keeping decline entries in ablehnungenAbholen and matching them in
   * kuerzlichAbgelehnt.
   */
  private const val ABGELEHNT_SPERRE_MS = 90_000L
  private const val LOG = "BeispielAnruf"

  /**
   * FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same request
   * code, which is why each action gets its own code.
   */
  private const val PI_FLAGS = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT

  // ── Übersetzungen (de + ro) ──
  private val TEXTE = mapOf(
      "de" to mapOf(
          "kanal" to "Eingehende Anrufe",
          "nachrichten" to "Nachrichten",
          "eingehend" to "Eingehender Anruf",
          "eingehendVideo" to "Eingehender Videoanruf",
          "gruppe" to "Gruppenanruf",
          "gruppeVideo" to "Gruppen-Videoanruf",
          "gruppeVon" to "Gruppenanruf von %s",
          "annehmen" to "Annehmen",
          "ablehnen" to "Ablehnen",
          "verpasst" to "Verpasster Anruf",
          "verpasstVideo" to "Verpasster Videoanruf",
      ),
      "ro" to mapOf(
          "kanal" to "Apeluri primite",
          "nachrichten" to "Mesaje",
          "eingehend" to "Apel primit",
          "eingehendVideo" to "Apel video primit",
          "gruppe" to "Apel de grup",
          "gruppeVideo" to "Apel video de grup",
          "gruppeVon" to "Apel de grup de la %s",
          "annehmen" to "Răspunde",
          "ablehnen" to "Respinge",
          "verpasst" to "Apel nepreluat",
          "verpasstVideo" to "Apel video nepreluat",
      ),
  )

  /**
   * Android vibration pattern: wait 0 ms, then 800 ms on, 600 off, 800 on, 600 off; used both by
   * the channel and by the builder for pre-channel devices.
   */
  private val VIBRATION = longArrayOf(0, 800, 600, 800, 600)

  /** Letzte Anruf-Aktion. */
  @Volatile var offeneAktion: Map<String, String>? = null

  /**
   * Weak reference, so this singleton does not keep a finished Activity from being
   * garbage-collected.
   */
  @Volatile var aktivitaet: WeakReference<Activity>? = null

  @Volatile var pushHoerer: ((Map<String, String>) -> Unit)? = null

  /**
   * Called by intentPruefen with the same map it stores in offeneAktion, after storing it.
   */
  @Volatile var aktionsHoerer: ((Map<String, String>) -> Unit)? = null

  /** Läuft der App-Prozess im Vordergrund? */
  fun imVordergrund(): Boolean {
    // getMyMemoryState fills the info for the calling process; lower importance values mean more
    // important, so anything at or below IMPORTANCE_FOREGROUND counts.
    val info = ActivityManager.RunningAppProcessInfo()
    ActivityManager.getMyMemoryState(info)
    return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
  }

  // ── Lebenszyklus ───────────────────────────────────────────────────

  fun kanaeleAnlegen(ctx: Context) {
    // Channels exist only from API 26; below that the sound, vibration and priority set on the
    // builder take effect instead.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    val nm = nm(ctx)
    // Sound and vibration of an existing channel cannot be changed afterwards, so changes here,
    // including the name's language, reach only devices where the channel does not exist yet.
    if (nm.getNotificationChannel(KANAL_KLINGELN) == null) {
      val ruf = klingelton()
      val kanal =
          NotificationChannel(KANAL_KLINGELN, text(ctx, "kanal"), NotificationManager.IMPORTANCE_HIGH)
              .apply {
                setSound(
                    ruf,
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build(),
                )
                enableVibration(true)
                vibrationPattern = VIBRATION
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
              }
      nm.createNotificationChannel(kanal)
    }
    if (nm.getNotificationChannel(KANAL_NACHRICHTEN) == null) {
      val kanal =
          NotificationChannel(KANAL_NACHRICHTEN, text(ctx, "nachrichten"), NotificationManager.IMPORTANCE_HIGH)
              .apply {
                enableVibration(true)
                vibrationPattern = longArrayOf(0, 250, 150, 250)
              }
      nm.createNotificationChannel(kanal)
    }
  }

  // ── Anzeigen ───────────────────────────────────────────────────────

  fun zeige(ctx: Context, daten: Map<String, String>) {
    // Without an id nothing is shown.
    val anrufId = daten["id"] ?: return
    kanaeleAnlegen(ctx)

    val gruppe = daten["art"] == "gruppe"
    val video = daten["video"] == "1" || daten["video"] == "true"
    // A blank name falls back to the group label for group calls and to "?" otherwise.
    val anrufer = daten["name"]?.takeIf { it.isNotBlank() } ?: if (gruppe) text(ctx, "gruppe") else "?"
    val starter = daten["starter"]
    val untertitel =
        when {
          gruppe && !starter.isNullOrBlank() -> text(ctx, "gruppeVon").format(starter)
          gruppe -> text(ctx, if (video) "gruppeVideo" else "gruppe")
          else -> text(ctx, if (video) "eingehendVideo" else "eingehend")
        }

    // The mask keeps the value non-negative and at most 268435455; times four, each id owns four
    // request codes, so the +1 to +3 codes below never overflow nor meet another id's (ids such as
    // "call:42" and "call:43" hash one apart). For example, a hash of 0xF0000005 gives 20, and
    // then 21, 22 and 23. Distinct codes stop one action's PendingIntent from replacing another's
    // under FLAG_UPDATE_CURRENT.
    val basis = (anrufId.hashCode() and 0x0FFFFFFF) * 4
    // appIntent returns null when the package has no launch intent; then the check below returns
    // without posting anything.
    val oeffnen = appIntent(ctx, "zeigen", daten)
    val tippen =
        oeffnen?.let { PendingIntent.getActivity(ctx, basis, it, PI_FLAGS) }
    val annehmen = appIntent(ctx, "annehmen", daten)
    val annehmenPI =
        annehmen?.let { PendingIntent.getActivity(ctx, basis + 1, it, PI_FLAGS) }
    val ablehnenPI =
        PendingIntent.getBroadcast(
            ctx,
            basis + 2,
            Intent(ctx, AnrufAblehnenReceiver::class.java)
                .putExtra(EXTRA_DATEN, zuBundle(daten)),
            PI_FLAGS,
        )

    if (tippen == null || annehmenPI == null) return
    val person = Person.Builder().setName(anrufer).setImportant(true).build()

    val nm = nm(ctx)
    val tag = TAG_KLINGELN + anrufId

    // Any exception while building or posting the call-style notification falls back to a plain
    // notification carrying decline and accept as ordinary actions.
    try {
      val mitAnrufStil =
          zeigeGrundgeruest(ctx, anrufer, untertitel, tippen)
              .setStyle(NotificationCompat.CallStyle.forIncomingCall(person, ablehnenPI, annehmenPI).setIsVideo(video))
              .build()
      // FLAG_INSISTENT repeats the sound until the notification is cancelled or the user acts on
      // it.
      mitAnrufStil.flags = mitAnrufStil.flags or Notification.FLAG_INSISTENT
      // Posting again with the same tag replaces this call's notification instead of adding a
      // second one.
      nm.notify(tag, ID_KLINGELN, mitAnrufStil)
    } catch (e: Exception) {
      Log.w(LOG, "Anruf-Stil nicht möglich, einfache Benachrichtigung", e)
      try {
        val einfach =
            zeigeGrundgeruest(ctx, anrufer, untertitel, tippen)
                .addAction(0, text(ctx, "ablehnen"), ablehnenPI)
                .addAction(0, text(ctx, "annehmen"), annehmenPI)
                .build()
        einfach.flags = einfach.flags or Notification.FLAG_INSISTENT
        nm.notify(tag, ID_KLINGELN, einfach)
      } catch (e2: Exception) {
        Log.e(LOG, "Anruf-Benachrichtigung nicht gezeigt", e2)
      }
    }
  }

  /**
   * Shared by both variants in zeige. setOnlyAlertOnce keeps a re-post for the same call from
   * restarting the ring, and the full-screen intent lets the system open the activity directly
   * over the lock screen.
   */
  private fun zeigeGrundgeruest(
      ctx: Context,
      anrufer: String,
      untertitel: String,
      tippen: PendingIntent,
  ): NotificationCompat.Builder =
      NotificationCompat.Builder(ctx, KANAL_KLINGELN)
          .setSmallIcon(R.drawable.norsatec_anruf_icon)
          .setColor(-0xb0b91b)
          .setContentTitle(anrufer)
          .setContentText(untertitel)
          .setCategory(Notification.CATEGORY_CALL)
          .setPriority(NotificationCompat.PRIORITY_MAX)
          .setVisibility(Notification.VISIBILITY_PUBLIC)
          .setOngoing(true)
          .setAutoCancel(false)
          .setOnlyAlertOnce(true)
          .setContentIntent(tippen)
          .setFullScreenIntent(tippen, true)
          .setTimeoutAfter(KLINGELN_MS)
          .setSound(klingelton(), android.media.AudioManager.STREAM_RING)
          .setVibrate(VIBRATION)

  // ── Verpasst: Nachricht ────────────────────────────────────────────

  fun verpasst(ctx: Context, daten: Map<String, String>) {
    // Keyed by callerId rather than call id, so a second missed call from the same caller replaces
    // the first notification.
    val anrufId = daten["callerId"] ?: return
    kanaeleAnlegen(ctx)

    val video = daten["video"] == "1" || daten["video"] == "true"
    val anrufer = daten["name"]?.takeIf { it.isNotBlank() } ?: "?"
    val basis = (anrufId.hashCode() and 0x0FFFFFFF) * 4
    val tippen = appIntent(ctx, "verpasst", daten)
    // Uses the fourth slot of the same request-code scheme as zeige, so it cannot replace a
    // ringing notification's tap, accept or decline intents.
    val tippenPI = tippen?.let { PendingIntent.getActivity(ctx, basis + 3, it, PI_FLAGS) }

    val beleg =
        NotificationCompat.Builder(ctx, KANAL_NACHRICHTEN)
            .setSmallIcon(R.drawable.norsatec_anruf_icon)
            .setColor(-0xb0b91b)
            .setContentTitle(anrufer)
            .setContentText(text(ctx, if (video) "verpasstVideo" else "verpasst"))
            .setCategory("missed_call")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setWhen(System.currentTimeMillis())
            .setShowWhen(true)
            .also { b -> if (tippenPI != null) b.setContentIntent(tippenPI) }
    try {
      nm(ctx).notify(TAG_VERPASST + anrufId, ID_VERPASST, beleg.build())
    } catch (e: Exception) {
      Log.e(LOG, "Verpasster Anruf nicht gezeigt", e)
    }
  }

  /**
   * A null callerId does nothing; failures from the notification manager are ignored.
   */
  fun verpasstEntfernen(ctx: Context, callerId: String?) {
    if (callerId == null) return
    try {
      nm(ctx).cancel(TAG_VERPASST + callerId, ID_VERPASST)
    } catch (_: Exception) {
    }
  }

  /** Entfernt die Anruf-Benachrichtigung für einen (oder alle) Anruf(e). */
  fun beende(ctx: Context, id: String?) {
    // With a null id every ringing notification of this app is cancelled, found through the active
    // notifications by id and tag prefix.
    val nm = nm(ctx)
    try {
      if (id != null) {
        nm.cancel(TAG_KLINGELN + id, ID_KLINGELN)
      } else {
        nm.activeNotifications
            .filter { b -> b.id == ID_KLINGELN && b.tag?.startsWith(TAG_KLINGELN) == true }
            .forEach { b -> nm.cancel(b.tag, b.id) }
      }
    } catch (e: Exception) {
      Log.w(LOG, "Benachrichtigung nicht entfernt", e)
    }
  }

  // ── Antwort-Absicht ────────────────────────────────────────────────

  private fun appIntent(ctx: Context, aktion: String, daten: Map<String, String>): Intent? {
    // Copies only the launcher's component and uses its own action string, so the app's launcher
    // activity receives an intent it can tell apart from a normal launch.
    val paket = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName) ?: return null
    return Intent(INTENT_AKTION).apply {
      component = paket.component
      addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      putExtra(EXTRA_AKTION, aktion)
      putExtra(EXTRA_DATEN, zuBundle(daten))
    }
  }

  /**
   * Returns early unless the intent carries the action extra. Any "aktion" key in the bundle is
   * overwritten by that extra.
   */
  fun intentPruefen(activity: Activity?, intent: Intent?) {
    intent ?: return
    val aktion = intent.getStringExtra(EXTRA_AKTION) ?: return
    val daten =
        ausBundle(intent.getBundleExtra(EXTRA_DATEN))
            .toMutableMap()
            .also { it["aktion"] = aktion }
    // Removing the extra makes a second call with the same intent return at the action check.
    intent.removeExtra(EXTRA_AKTION) // nur einmal auslösen
    val ctx = activity?.applicationContext

    // Beim Annehmen/Zeigen den Sperrbildschirm freischalten.
    if (activity != null && (aktion == "zeigen" || aktion == "annehmen")) {
      ueberSperre(activity, an = true)
    }
    // Annehmen lässt den Klingelton sofort verstummen.
    if (ctx != null && aktion == "annehmen") beende(ctx, daten["id"])
    // Antippen einer verpassten Nachricht verwirft sie.
    if (ctx != null && aktion == "verpasst") verpasstEntfernen(ctx, daten["callerId"])

    // Stored before the listener runs, so the data stays available when no listener is set yet.
    offeneAktion = daten
    aktionsHoerer?.invoke(daten)
  }

  /**
   * Runs on the UI thread; from API 27 the Activity methods are used, before that the equivalent
   * window flags.
   */
  fun ueberSperre(activity: Activity, an: Boolean) {
    activity.runOnUiThread {
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
          activity.setShowWhenLocked(an)
          activity.setTurnScreenOn(an)
        } else {
          @Suppress("DEPRECATION")
          if (an) {
            activity.window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
          } else {
            activity.window.clearFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
          }
        }
      } catch (e: Exception) {
        Log.w(LOG, "Sperrbildschirm-Einstellung nicht gesetzt", e)
      }
    }
  }

  // ── Sperre/Collapse (mit 90-Sek.-Filter) ───────────────────────────

  fun prefs(ctx: Context): SharedPreferences = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

  /**
   * Keeps at most ten entries: with twelve stored, indices 3 to 11 (nine) are copied, then the new
   * one is appended. Unreadable stored JSON starts a fresh list, and the "zeit" timestamp
   * overwrites any "zeit" key in the data.
   */
  fun ablehnungMerken(ctx: Context, daten: Map<String, String>) {
    val p = prefs(ctx)
    val alt = try {
      JSONArray(p.getString("abgelehnt", "[]"))
    } catch (_: Exception) {
      JSONArray()
    }
    val neu = JSONArray()
    for (i in maxOf(0, alt.length() - 9) until alt.length()) neu.put(alt.get(i))
    val obj = JSONObject()
    for ((k, v) in daten) obj.put(k, v)
    obj.put("zeit", System.currentTimeMillis())
    neu.put(obj)
    p.edit().putString("abgelehnt", neu.toString()).apply()
  }

  /**
   * Returns each entry once: it is marked "abgeholt" and skipped later. An entry saved at 0 s is
   * returned at 30 s, kept but not returned at 60 s, and dropped at 100 s. Entries without "zeit"
   * read as 0 and are dropped at once.
   */
  fun ablehnungenAbholen(ctx: Context): List<Map<String, Any?>> {
    val p = prefs(ctx)
    val arr = try {
      JSONArray(p.getString("abgelehnt", "[]"))
    } catch (_: Exception) {
      JSONArray()
    }
    val out = mutableListOf<Map<String, Any?>>()
    val behalten = JSONArray()
    val jetzt = System.currentTimeMillis()
    for (i in 0 until arr.length()) {
      val e = arr.optJSONObject(i) ?: continue
      if (!e.optBoolean("abgeholt", false)) {
        val eintrag = mutableMapOf<String, Any?>()
        for (k in e.keys()) if (k != "abgeholt") eintrag[k] = e.get(k)
        out.add(eintrag)
        e.put("abgeholt", true)
      }
      if (jetzt - e.optLong("zeit") < ABGELEHNT_SPERRE_MS) behalten.put(e)
    }
    p.edit().putString("abgelehnt", behalten.toString()).apply()
    return out
  }

  /**
   * Matches on the stored "id" and also counts entries already collected; unreadable JSON counts
   * as not declined. Nothing is pruned here.
   */
  fun kuerzlichAbgelehnt(ctx: Context, id: String): Boolean {
    val arr =
        try {
          JSONArray(prefs(ctx).getString("abgelehnt", "[]"))
        } catch (_: Exception) {
          return false
        }
    val jetzt = System.currentTimeMillis()
    for (i in 0 until arr.length()) {
      val e = arr.optJSONObject(i) ?: continue
      if (e.optString("id") == id && jetzt - e.optLong("zeit") < ABGELEHNT_SPERRE_MS) return true
    }
    return false
  }

  // ── Helfer ─────────────────────────────────────────────────────────

  private fun klingelton(): Uri? =
      RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
          ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

  private fun nm(ctx: Context) =
      ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

  /**
   * An unknown language falls back to German, and an unknown key returns the key itself.
   */
  fun text(ctx: Context, key: String): String {
    val sprache = prefs(ctx).getString("sprache", "de") ?: "de"
    return TEXTE[sprache]?.get(key)
        ?: TEXTE["de"]?.get(key)
        ?: key
  }

  fun zuBundle(daten: Map<String, String>) = Bundle().apply { for ((k, v) in daten) putString(k, v) }

  /**
   * Only String values are copied; keys whose value is not a String are skipped.
   */
  fun ausBundle(bundle: Bundle?): Map<String, String> {
    if (bundle == null) return emptyMap()
    val m = mutableMapOf<String, String>()
    for (k in bundle.keySet()) bundle.getString(k)?.let { m[k] = it }
    return m
  }
}
