// Stand-in for expo-modules-core's package and activity lifecycle listener (a host that can't be
// had here).
package expo.modules.core.interfaces

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/** An Expo package. */
interface Package {
  fun createReactActivityLifecycleListeners(activityContext: Context): List<ReactActivityLifecycleListener> = emptyList()
}

/** Hears the main activity's lifecycle; does nothing by default. */
interface ReactActivityLifecycleListener {
  fun onCreate(activity: Activity, savedInstanceState: Bundle?) {}

  fun onResume(activity: Activity) {}

  fun onNewIntent(intent: Intent): Boolean = false
}
