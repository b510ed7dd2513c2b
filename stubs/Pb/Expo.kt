// Stand-in for Expo's app glue (a host that can't be had here): the activity delegate wrapper, the
// application lifecycle dispatcher and the React host factory, reading the autolinked list.
package Pb

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.facebook.react.r_2
import com.facebook.react.w_2
import expo.modules.ExpoModulesPackageList
import expo.modules.kotlin.modules.Module

/** Hands create, resume and new intent to the wrapped delegate and every package's listeners. */
class o_2(activity: Activity, val isNewArchitectureEnabled: Boolean, private val delegate: r_2) :
    r_2(activity, null) {
  private val listeners =
      ExpoModulesPackageList.packageList.flatMap { it.createReactActivityLifecycleListeners(activity) }

  override fun onCreate(savedInstanceState: Bundle?) {
    delegate.onCreate(savedInstanceState)
    listeners.forEach { it.onCreate(activity, savedInstanceState) }
  }

  override fun onResume() {
    delegate.onResume()
    listeners.forEach { it.onResume(activity) }
  }

  override fun onNewIntent(intent: Intent): Boolean {
    val handled = listeners.map { it.onNewIntent(intent) }.contains(true)
    return delegate.onNewIntent(intent) || handled
  }
}

/** Application lifecycle dispatcher: keeps what it was handed, as no package listens. */
object a_2 {
  var application: Application? = null
    private set
  var configuration: Configuration? = null
    private set

  fun b(application: Application) {
    this.application = application
  }

  fun c(application: Application, newConfig: Configuration) {
    configuration = newConfig
  }
}

/** React host factory. */
object h_2 {
  fun b(context: Context, modules: List<Class<out Module>>) = w_2(context, modules)
}
