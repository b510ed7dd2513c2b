package de.norsatec.anruf

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import expo.modules.core.interfaces.Package
import expo.modules.core.interfaces.ReactActivityLifecycleListener
import java.lang.ref.WeakReference

/**
 * Registriert die Anruf-Lebenszyklus-Hooks: beim App-Start (Intent) und bei
 * `onNewIntent` (App nachträglich geöffnet) wird der Anruf ausgewertet.
 */
class NorsatecAnrufPackage : Package {
  override fun createReactActivityLifecycleListeners(
    activityContext: Context
  ): List<ReactActivityLifecycleListener> =
    listOf(
      object : ReactActivityLifecycleListener {
        override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
          // Stored on every create and resume, so onNewIntent, which gets no activity, uses the
          // one seen last.
          Anruf.aktivitaet = WeakReference(activity)
          // Nur beim App-Start (kein Wiederherstellen) den Start-Intent prüfen.
          if (savedInstanceState == null) Anruf.intentPruefen(activity, activity.intent)
        }

        override fun onResume(activity: Activity) {
          Anruf.aktivitaet = WeakReference(activity)
        }

        override fun onNewIntent(intent: Intent): Boolean {
          // The reference may be unset or already cleared, so null can be passed here.
          Anruf.intentPruefen(Anruf.aktivitaet?.get(), intent)
          return false
        }
      }
    )
}
