package de.norsatec.app

import de.norsatec.anruf.AnrufTestBasis
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The start (README): Android, here Robolectric, launches the app from its launcher intent; then
 * Firebase hands the messaging service one call push while the app is in the background. It prints
 * what the app did.
 */
class AppStart : AnrufTestBasis() {
  @Test
  fun start() {
    val activity = starte().get()
    println("activity on screen: ${activity.javaClass.name}")
    println("modules registered: ${app.reactHost.moduleNames}")

    imHintergrund()
    push("kind" to "call", "callerId" to "42", "callerName" to "Ana Popescu", "video" to "1")
    for (n in nm.activeNotifications) {
      println("notification ${n.tag}: title=${n.notification.titel()} text=${n.notification.text()}" +
          " actions=${n.notification.actions?.map { shadowOf(it.actionIntent).savedIntent.component?.className + ": " + it.title }}")
    }
  }
}
