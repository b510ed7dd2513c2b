package androidx.activity

import android.window.BackEvent

/**
 * Liest die Werte eines [BackEvent], die es ab API 34 gibt.
 */
object Api34Impl {
    fun progress(backEvent: BackEvent): Float = backEvent.progress

    fun swipeEdge(backEvent: BackEvent): Int = backEvent.swipeEdge

    fun touchX(backEvent: BackEvent): Float = backEvent.touchX

    fun touchY(backEvent: BackEvent): Float = backEvent.touchY
}
