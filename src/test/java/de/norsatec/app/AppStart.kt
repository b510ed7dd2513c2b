package de.norsatec.app

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.os.Process
import com.google.firebase.messaging.V_2
import de.norsatec.anruf.NorsatecMessagingService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start (README): Android, here Robolectric, launches the app from its launcher intent; then
 * Firebase hands the messaging service one call push while the app is in the background. It prints
 * what the app did.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
  @Test
  fun start() {
    val app = RuntimeEnvironment.getApplication() as MainApplication
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    println("activity on screen: ${activity.javaClass.name}")
    println("modules registered: ${app.b().moduleNames}")

    val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    shadowOf(am).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
      pid = Process.myPid()
      importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
    }))
    val push = mapOf("kind" to "call", "callerId" to "42", "callerName" to "Ana Popescu", "video" to "1")
    Robolectric.buildService(NorsatecMessagingService::class.java).create().get()
        .onMessageReceived(V_2(push))

    val nm = app.getSystemService(NotificationManager::class.java)
    for (n in nm.activeNotifications) {
      val extras = n.notification.extras
      println("notification ${n.tag}: title=${extras.getCharSequence("android.title")}" +
          " text=${extras.getCharSequence("android.text")}" +
          " actions=${n.notification.actions?.map { it.title }}")
    }
  }
}
