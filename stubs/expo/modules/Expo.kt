// Stand-in for Expo's app glue (a host that can't be had here): the activity delegate wrapper, the
// application lifecycle dispatcher and the React host factory, reading the autolinked list.
package expo.modules

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactHost
import expo.modules.kotlin.modules.Module

/** Hands create, resume and new intent to the wrapped delegate and every package's listeners. */
class ReactActivityDelegateWrapper(
    activity: Activity,
    val isNewArchitectureEnabled: Boolean,
    private val delegate: ReactActivityDelegate,
) : ReactActivityDelegate(activity, null) {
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

/** Keeps what it was handed, as no package listens. */
object ApplicationLifecycleDispatcher {
  var application: Application? = null
    private set
  var configuration: Configuration? = null
    private set

  fun onApplicationCreate(application: Application) {
    this.application = application
  }

  fun onConfigurationChanged(application: Application, newConfig: Configuration) {
    configuration = newConfig
  }
}

object ExpoReactHostFactory {
  fun getDefaultReactHost(context: Context, modules: List<Class<out Module>>) = ReactHost(context, modules)
}
