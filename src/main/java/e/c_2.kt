package e

import android.os.Build
import android.window.BackEvent

/**
 * Versionsunabhängige Hülle um die Werte eines [BackEvent].
 */
class c_2(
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
        touchX = a_2.a.c(backEvent),
        touchY = a_2.a.d(backEvent),
        progress = a_2.a.a(backEvent),
        swipeEdge = a_2.a.b(backEvent),
        frameTimeMillis = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BAKLAVA) {
            // Only called from API 36 on, so older devices never reach this accessor.
            b_2.a.a(backEvent)
        } else 0L,
    )

    fun a(): Float = progress

    fun b(): Int = swipeEdge

    fun c(): Float = touchX

    fun d(): Float = touchY

    /**
     * frameTimeMillis has no getter, so it is only visible here.
     */
    override fun toString(): String =
        "BackEventCompat{touchX=" + touchX + ", touchY=" + touchY + ", progress=" + progress +
            ", swipeEdge=" + swipeEdge + ", frameTimeMillis=" + frameTimeMillis + "}"
}
