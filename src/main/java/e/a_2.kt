package e

import android.window.BackEvent

/**
 * Liest die Werte eines [BackEvent], die es ab API 34 gibt.
 */
class a_2 {
    companion object a {
        fun a(backEvent: BackEvent): Float = backEvent.progress

        fun b(backEvent: BackEvent): Int = backEvent.swipeEdge

        fun c(backEvent: BackEvent): Float = backEvent.touchX

        fun d(backEvent: BackEvent): Float = backEvent.touchY
    }
}
