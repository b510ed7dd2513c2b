// Stand-in for androidx.core's NotificationCompat (its resources need attributes of API 31, which
// Debian's aapt can't compile): the builder and the call style hand every call on to
// android.app.Notification.Builder (API 26 and up).
package androidx.core.app

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.net.Uri
import android.os.Build

class NotificationCompat {
  @Suppress("DEPRECATION")
  class Builder(ctx: Context, channelId: String) {
    /**
     * Platform builder from API 26; androidx.core's also builds below.
     */
    private val builder = Notification.Builder(ctx, channelId)

    fun setSmallIcon(icon: Int) = apply { builder.setSmallIcon(icon) }
    fun setColor(color: Int) = apply { builder.setColor(color) }
    fun setContentTitle(title: CharSequence?) = apply { builder.setContentTitle(title) }
    fun setContentText(text: CharSequence?) = apply { builder.setContentText(text) }
    fun setCategory(category: String?) = apply { builder.setCategory(category) }
    fun setPriority(priority: Int) = apply { builder.setPriority(priority) }
    fun setVisibility(visibility: Int) = apply { builder.setVisibility(visibility) }
    fun setOngoing(ongoing: Boolean) = apply { builder.setOngoing(ongoing) }
    fun setAutoCancel(autoCancel: Boolean) = apply { builder.setAutoCancel(autoCancel) }
    fun setOnlyAlertOnce(onlyAlertOnce: Boolean) = apply { builder.setOnlyAlertOnce(onlyAlertOnce) }
    fun setContentIntent(intent: PendingIntent?) = apply { builder.setContentIntent(intent) }
    fun setFullScreenIntent(intent: PendingIntent?, highPriority: Boolean) =
        apply { builder.setFullScreenIntent(intent, highPriority) }
    fun setTimeoutAfter(timeoutMs: Long) = apply { builder.setTimeoutAfter(timeoutMs) }
    fun setSound(sound: Uri?, streamType: Int) = apply { builder.setSound(sound, streamType) }
    fun setVibrate(pattern: LongArray?) = apply { builder.setVibrate(pattern) }
    fun setStyle(style: CallStyle) = apply { builder.setStyle(style.style) }
    fun addAction(icon: Int, title: CharSequence?, intent: PendingIntent?) =
        apply { builder.addAction(Notification.Action.Builder(icon, title, intent).build()) }
    fun setWhen(time: Long) = apply { builder.setWhen(time) }
    fun setShowWhen(show: Boolean) = apply { builder.setShowWhen(show) }
    fun build(): Notification = builder.build()
  }

  /** The platform's call style, which exists from API 31 on. */
  class CallStyle private constructor(internal val style: Notification.CallStyle) {
    fun setIsVideo(video: Boolean) = apply { style.setIsVideo(video) }

    companion object {
      /** An incoming call; below API 31 it fails, so that the caller posts its plain version. */
      fun forIncomingCall(person: Person, decline: PendingIntent, answer: PendingIntent): CallStyle {
        // Throws below API 31; androidx.core's CallStyle still builds there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) throw UnsupportedOperationException("CallStyle needs API 31")
        return CallStyle(Notification.CallStyle.forIncomingCall(person.platform(), decline, answer))
      }
    }
  }

  companion object {
    const val PRIORITY_HIGH = 1
    const val PRIORITY_MAX = 2
  }
}
