// Stand-in for React Native's defaults (a host that can't be had here): the new architecture's
// entry point and the default activity delegate.
package com.facebook.react.defaults

import G7.d_2
import android.app.Activity
import com.facebook.react.r_2

class a_2 {
  companion object a {
    var releaseLevel: d_2? = null
      private set

    /** Fabric enabled. */
    fun a(): Boolean = true

    fun e(level: d_2) {
      releaseLevel = level
    }
  }
}

open class b_2(activity: Activity, mainComponentName: String, val fabricEnabled: Boolean) :
    r_2(activity, mainComponentName)
