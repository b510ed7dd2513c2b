/*
 * Exposes the call functions of Anruf to JavaScript as the Expo module "NorsatecAnruf" and turns
 * Anruf's action and push callbacks into the events onAnrufAktion and onAnrufPush. OnCreate
 * installs both listeners and creates the channels, and OnDestroy removes the listeners. Each
 * function looks up the application context only when it is called, and most of them skip their
 * work when there is no React context yet.
 */
package de.norsatec.anruf

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Expo-Modul „NorsatecAnruf": reicht die Anruf-Funktionen aus [Anruf] an JavaScript
 * weiter und meldet Aktionen und Pushes als Events zurück.
 */
class NorsatecAnrufModule : Module() {

    /**
     * Null until a React context exists. It uses the application context, so the value is not tied
     * to an activity's lifetime.
     */
    private val ctx: Context?
        get() = appContext.reactContext?.applicationContext

    override fun definition() = ModuleDefinition {
        Name("NorsatecAnruf")
        Events("onAnrufAktion", "onAnrufPush")

        OnCreate {
            // The listeners live on the shared Anruf object and capture this module's sendEvent,
            // so OnDestroy has to reset them to null.
            Anruf.aktionsHoerer = { daten -> sendEvent("onAnrufAktion", daten) }
            Anruf.pushHoerer = { daten -> sendEvent("onAnrufPush", daten) }
            ctx?.let { Anruf.kanaeleAnlegen(it) }
        }

        OnDestroy {
            Anruf.aktionsHoerer = null
            Anruf.pushHoerer = null
        }

        Function("kanaeleAnlegen") {
            val context = ctx
            if (context != null) Anruf.kanaeleAnlegen(context)
        }

        Function("zeigeAnruf") { daten: Map<String, String> ->
            val context = ctx
            if (context != null) Anruf.zeige(context, daten)
        }

        Function("beendeAnruf") { id: String? ->
            val context = ctx
            if (context != null) Anruf.beende(context, id)
        }

        // Liefert die offene Aktion nur einmal und verwirft sie danach.
        Function("startIntent") {
            val offeneAktion = Anruf.offeneAktion
            Anruf.offeneAktion = null
            offeneAktion
        }

        Function("abgelehnteAnrufe") {
            // Without a context this returns an empty list instead of null.
            ctx?.let { Anruf.ablehnungenAbholen(it) } ?: emptyList()
        }

        Function("setzeSprache") { sprache: String ->
            val context = ctx
            // Stores the language under the key "sprache" in Anruf's preferences; apply writes it
            // asynchronously.
            if (context != null) Anruf.prefs(context).edit().putString("sprache", sprache).apply()
        }

        Function("bildschirmNormal") {
            // If Expo has no current activity, this falls back to the reference held by Anruf;
            // when both are null, nothing happens.
            val aktivitaet = appContext.currentActivity ?: Anruf.aktivitaet?.get()
            if (aktivitaet != null) Anruf.ueberSperre(aktivitaet, false)
        }

        // Vor Android 14 gilt das Vollbild immer als erlaubt.
        Function("vollbildErlaubt") {
            val context = ctx
            // A missing context also yields true.
            if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.canUseFullScreenIntent()
            } else {
                true
            }
        }

        Function("vollbildEinstellungenOeffnen") {
            val context = ctx
            if (context != null) {
                // On Android 14 and later, this opens the app's own full-screen-intent setting; on
                // earlier versions, it opens its notification settings.
                val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    Intent(
                        "android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT",
                        Uri.parse("package:" + context.packageName)
                    )
                } else {
                    Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                        .putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
                }
                // Required because the activity is started from an application context, not from
                // an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    // Rückfall auf die allgemeinen App-Einstellungen
                    context.startActivity(
                        Intent(
                            "android.settings.APPLICATION_DETAILS_SETTINGS",
                            Uri.parse("package:" + context.packageName)
                        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
            }
        }

        Function("imVordergrund") {
            Anruf.imVordergrund()
        }
    }
}
