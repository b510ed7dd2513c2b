/*
 * Gives every test the Robolectric app, its NotificationManager and launch intent, and helpers to
 * start MainActivity, to make the process look backgrounded, to deliver a push to a freshly
 * created messaging service and to find a posted notification by tag. After each test it clears
 * Anruf's shared static state.
 */
package de.norsatec.anruf

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Process
import com.google.firebase.messaging.RemoteMessage
import de.norsatec.app.MainActivity
import de.norsatec.app.MainApplication
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the app and hands pushes in as Android and Firebase do. */
@RunWith(RobolectricTestRunner::class)
abstract class AnrufTestBasis {
  /**
   * The cast fails unless the manifest's application is MainApplication.
   */
  val app = RuntimeEnvironment.getApplication() as MainApplication
  val nm = app.getSystemService(NotificationManager::class.java)!!
  val launch: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

  /**
   * setup() drives the activity through create, start and resume until it is visible.
   */
  fun starte(intent: Intent = launch) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

  /**
   * Lists only this process, at IMPORTANCE_CACHED, so the app counts as being in the background.
   * PushTest's empty list counts as the foreground.
   */
  fun imHintergrund() {
    val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    shadowOf(am).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
      pid = Process.myPid()
      importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
    }))
  }

  /**
   * A new service is built and created for each push, so no service state carries from one push to
   * the next. A null benachrichtigung makes a data-only push.
   */
  fun push(vararg daten: Pair<String, String>, benachrichtigung: Map<String, String>? = null) =
      Robolectric.buildService(NorsatecMessagingService::class.java).create().get()
          .onMessageReceived(RemoteMessage(mapOf(*daten), benachrichtigung))

  /**
   * Returns the first active notification with that tag, or null.
   */
  fun gezeigt(tag: String): Notification? = nm.activeNotifications.find { it.tag == tag }?.notification

  fun Notification.titel() = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()

  fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()

  @After
  fun aufraeumen() {
    // These statics outlive a test. Clearing them keeps a pending action or a listener from
    // reaching the next test.
    Anruf.offeneAktion = null
    Anruf.aktionsHoerer = null
    Anruf.pushHoerer = null
    Anruf.aktivitaet = null
  }
}
