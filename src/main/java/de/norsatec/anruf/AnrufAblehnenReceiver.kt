package de.norsatec.anruf

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

// Dieser Receiver wird beim Ablehnen eines Anrufs ausgeführt.
// Er beendet den Anruf und merkt ihn als abgelehnt vor.
class AnrufAblehnenReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The extra key must match the one the sender used; if it is missing, ausBundle receives
        // null.
        val daten = Anruf.ausBundle(intent.getBundleExtra("norsatec_anruf_daten"))
        // Anruf beenden und als abgelehnt merken
        Anruf.beende(context, daten["id"])
        // The call is ended and recorded before the listener is told; with no listener set, only
        // the report is skipped.
        Anruf.ablehnungMerken(context, daten)
        // Aktion an den registrierten Hörer melden
        Anruf.aktionsHoerer?.invoke(daten + ("aktion" to "ablehnen"))
    }
}
