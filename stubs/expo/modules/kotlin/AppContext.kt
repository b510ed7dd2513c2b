// Stand-in for Expo's AppContext (a host that can't be had here): what a module sees of the app.
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import com.facebook.react.ReactHost

class AppContext(val reactContext: Context?, private val host: ReactHost) {
  val currentActivity: Activity? get() = host.currentActivity

  fun sendEvent(name: String, body: Map<String, Any?>?) = host.emit(name, body)
}
