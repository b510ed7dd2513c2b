// Stand-in for React Native (a host that can't be had here): the application and activity bases,
// the activity delegate, the autolinked package list and a React host that runs the autolinked
// Expo modules as JavaScript would.
package com.facebook.react

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import expo.modules.ExpoModulesPackageList
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionBuilder
import java.lang.ref.WeakReference

interface ReactApplication {
  val reactHost: ReactHost
}

object ReactNativeApplicationEntryPoint {
  var loaded = false
    private set

  fun loadReactNative(context: Context) {
    loaded = true
  }
}

/** The autolinked package list: the app's Expo modules. */
class PackageList(context: Context) {
  val packages: List<Class<out Module>> get() = ExpoModulesPackageList.modulesList
}

/**
 * Loading a component starts it once, creating each module with an app context and
 * running its OnCreate. Callers call module functions by name, hear events and destroy it.
 */
class ReactHost(private val context: Context, private val modules: List<Class<out Module>>) {
  private val definitions = linkedMapOf<String, ModuleDefinitionBuilder>()
  private val listeners = mutableMapOf<String, MutableList<(Map<String, Any?>?) -> Unit>>()
  private var activity: WeakReference<Activity>? = null
  private var started = false
  var component: String? = null
    private set

  val currentActivity: Activity? get() = activity?.get()
  val moduleNames: Set<String> get() = definitions.keys

  fun loadApp(activity: Activity, component: String) {
    this.activity = WeakReference(activity)
    this.component = component
    if (started) return
    started = true
    for (moduleClass in modules) {
      val module = moduleClass.getDeclaredConstructor().newInstance()
      module.appContext = AppContext(context, this)
      val definition = module.definition()
      definitions[definition.name] = definition
      definition.onCreate()
    }
  }

  fun call(module: String, function: String, vararg args: Any?): Any? =
      definitions.getValue(module).functions.getValue(function)(args.toList())

  fun addListener(event: String, listener: (Map<String, Any?>?) -> Unit) {
    listeners.getOrPut(event) { mutableListOf() } += listener
  }

  fun emit(event: String, body: Map<String, Any?>?) {
    listeners[event]?.forEach { it(body) }
  }

  fun destroy() {
    definitions.values.forEach { it.onDestroy() }
    definitions.clear()
    started = false
  }
}

/** Loads its main component into the host when created. */
open class ReactActivityDelegate(protected val activity: Activity, private val mainComponentName: String?) {
  open fun onCreate(savedInstanceState: Bundle?) {
    mainComponentName?.let { (activity.application as ReactApplication).reactHost.loadApp(activity, it) }
  }

  open fun onResume() {}

  open fun onNewIntent(intent: Intent): Boolean = false
}

/** Hands create, resume, new intent and back to its delegate and invokeDefaultOnBackPressed(). */
open class ReactActivity : Activity() {
  private lateinit var delegate: ReactActivityDelegate

  open fun createReactActivityDelegate(): ReactActivityDelegate = ReactActivityDelegate(this, null)

  /** The default back: the platform's. */
  @Suppress("DEPRECATION")
  open fun invokeDefaultOnBackPressed() {
    super.onBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    delegate = createReactActivityDelegate()
    delegate.onCreate(savedInstanceState)
  }

  override fun onResume() {
    super.onResume()
    delegate.onResume()
  }

  override fun onNewIntent(intent: Intent) {
    if (!delegate.onNewIntent(intent)) super.onNewIntent(intent)
  }

  @Deprecated("Back reaches invokeDefaultOnBackPressed().")
  override fun onBackPressed() {
    invokeDefaultOnBackPressed()
  }
}
