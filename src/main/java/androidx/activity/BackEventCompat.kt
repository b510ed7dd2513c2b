/*
 * Wraps the touch position, progress, swipe edge and frame time of a back gesture in plain fields,
 * either passed in directly or read from a platform BackEvent through the Api34Impl and Api36Impl
 * helpers. Getters expose four of the values, while frameTimeMillis is visible only through
 * toString.
 */
package androidx.activity

import android.os.Build
import android.window.BackEvent

/**
 * Versionsunabhängige Hülle um die Werte eines [BackEvent].
 */
class BackEventCompat(
    private val touchX: Float,
    private val touchY: Float,
    private val progress: Float,
    private val swipeEdge: Int,
    private val frameTimeMillis: Long,
) {
    companion object {}

    /**
     * Liest die Werte aus einem [BackEvent]; frameTimeMillis gibt es erst ab API 36,
     * davor 0.
     */
    constructor(backEvent: BackEvent) : this(
        touchX = Api34Impl.touchX(backEvent),
        touchY = Api34Impl.touchY(backEvent),
        progress = Api34Impl.progress(backEvent),
        swipeEdge = Api34Impl.swipeEdge(backEvent),
        frameTimeMillis = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BAKLAVA) {
            Api36Impl.frameTimeMillis(backEvent)
        } else 0L,
    )

    /**
     * Returned exactly as stored, with no clamping in this class.
     */
    fun getProgress(): Float = progress

    fun getSwipeEdge(): Int = swipeEdge

    fun getTouchX(): Float = touchX

    fun getTouchY(): Float = touchY

    /**
     * Includes frameTimeMillis, the one value that has no getter.
     */
    override fun toString(): String =
        "BackEventCompat{touchX=" + touchX + ", touchY=" + touchY + ", progress=" + progress +
            ", swipeEdge=" + swipeEdge + ", frameTimeMillis=" + frameTimeMillis + "}"
}
