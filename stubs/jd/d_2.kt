// Stand-in for expo-splash-screen (a host that can't be had here): keeps the activity registered.
package jd

import android.app.Activity

class d_2 {
  companion object a {
    var registered: Activity? = null
      private set

    fun k(activity: Activity) {
      registered = activity
    }
  }
}
