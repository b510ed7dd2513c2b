package androidx.activity

import android.window.BackEvent

/**
 * Liest frameTimeMillis eines [BackEvent], das es erst ab API 36 gibt.
 */
object Api36Impl {
    fun frameTimeMillis(backEvent: BackEvent): Long = backEvent.frameTimeMillis
}
