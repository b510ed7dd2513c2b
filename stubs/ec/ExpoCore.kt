// Stand-in for expo-modules-core's package and activity lifecycle listener (a host that can't be
// had here).
package ec

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/** An Expo package. */
interface f_2 {
  fun createReactActivityLifecycleListeners(activityContext: Context): List<h_2> = emptyList()
}

/** Hears the main activity's lifecycle; does nothing by default. */
interface h_2 {
  fun onCreate(activity: Activity, savedInstanceState: Bundle?) {}

  fun onResume(activity: Activity) {}

  fun onNewIntent(intent: Intent): Boolean = false
}
