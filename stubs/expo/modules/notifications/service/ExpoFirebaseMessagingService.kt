// Stand-in for expo-notifications' messaging service (a host that can't be had here): it takes
// every push that the app does not handle and only logs it.
package expo.modules.notifications.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.google.firebase.messaging.RemoteMessage

open class ExpoFirebaseMessagingService : Service() {
  override fun onBind(intent: Intent?): IBinder? = null

  open fun onMessageReceived(remoteMessage: RemoteMessage) {
    Log.i(TAG, "push: data=${remoteMessage.data} notification=${remoteMessage.notification}")
  }

  companion object {
    const val TAG = "ExpoNotifications"
  }
}
