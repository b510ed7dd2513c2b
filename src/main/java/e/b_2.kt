package e

import android.window.BackEvent

/**
 * Liest frameTimeMillis eines [BackEvent], das es erst ab API 36 gibt.
 */
class b_2 {
    companion object a {
        fun a(backEvent: BackEvent): Long = backEvent.frameTimeMillis
    }
}
