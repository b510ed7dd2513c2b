// Stand-in for androidx.core's NotificationCompat (not served here): the builder and the call style
// hand every call on to android.app.Notification.Builder (API 26 and up).
package T2

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.net.Uri
import android.os.Build

class m_2 {
  /** NotificationCompat.Builder. */
  @Suppress("DEPRECATION")
  class e_2(ctx: Context, channelId: String) {
    private val builder = Notification.Builder(ctx, channelId)

    fun C(icon: Int) = apply { builder.setSmallIcon(icon) }
    fun j(color: Int) = apply { builder.setColor(color) }
    fun m(title: CharSequence?) = apply { builder.setContentTitle(title) }
    fun l(text: CharSequence?) = apply { builder.setContentText(text) }
    fun h(category: String?) = apply { builder.setCategory(category) }
    fun z(priority: Int) = apply { builder.setPriority(priority) }
    fun L(visibility: Int) = apply { builder.setVisibility(visibility) }
    fun x(ongoing: Boolean) = apply { builder.setOngoing(ongoing) }
    fun g(autoCancel: Boolean) = apply { builder.setAutoCancel(autoCancel) }
    fun y(onlyAlertOnce: Boolean) = apply { builder.setOnlyAlertOnce(onlyAlertOnce) }
    fun k(intent: PendingIntent?) = apply { builder.setContentIntent(intent) }
    fun s(intent: PendingIntent?, highPriority: Boolean) = apply { builder.setFullScreenIntent(intent, highPriority) }
    fun I(timeoutMs: Long) = apply { builder.setTimeoutAfter(timeoutMs) }
    fun E(sound: Uri?, streamType: Int) = apply { builder.setSound(sound, streamType) }
    fun K(pattern: LongArray?) = apply { builder.setVibrate(pattern) }
    fun F(style: f_2) = apply { builder.setStyle(style.style) }
    fun a(icon: Int, title: CharSequence?, intent: PendingIntent?) =
        apply { builder.addAction(Notification.Action.Builder(icon, title, intent).build()) }
    fun M(time: Long) = apply { builder.setWhen(time) }
    fun A(show: Boolean) = apply { builder.setShowWhen(show) }
    fun d(): Notification = builder.build()
  }

  /** NotificationCompat.CallStyle: the platform's call style, which exists from API 31 on. */
  class f_2 private constructor(internal val style: Notification.CallStyle) {
    fun o(video: Boolean) = apply { style.setIsVideo(video) }

    companion object {
      /** An incoming call; below API 31 it fails, so that the caller posts its plain version. */
      fun h(person: v_2, decline: PendingIntent, answer: PendingIntent): f_2 {
        if (Build.VERSION.SDK_INT < 31) throw UnsupportedOperationException("CallStyle needs API 31")
        return f_2(Notification.CallStyle.forIncomingCall(person.platform(), decline, answer))
      }
    }
  }
}
