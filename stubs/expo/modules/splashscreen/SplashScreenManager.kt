// Stand-in for expo-splash-screen (a host that can't be had here): keeps the activity registered.
package expo.modules.splashscreen

import android.app.Activity

object SplashScreenManager {
  var registered: Activity? = null
    private set

  fun registerOnActivity(activity: Activity) {
    registered = activity
  }
}
