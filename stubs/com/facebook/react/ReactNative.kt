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

/** ReactApplication: b() gives the host. */
interface t {
  fun b(): w_2
}

/** Loads React Native. */
object I_2 {
  var loaded = false
    private set

  fun a(context: Context) {
    loaded = true
  }
}

/** The autolinked package list: the app's Expo modules. */
class g_2(context: Context) {
  fun a(): List<Class<out Module>> = ExpoModulesPackageList.modulesList
}

/**
 * ReactHost: loading a component starts it once, creating each module with an app context and
 * running its OnCreate. Callers call module functions by name, hear events and destroy it.
 */
class w_2(private val context: Context, private val modules: List<Class<out Module>>) {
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

/** ReactActivityDelegate: loads its main component into the host when created. */
open class r_2(protected val activity: Activity, private val mainComponentName: String?) {
  open fun onCreate(savedInstanceState: Bundle?) {
    mainComponentName?.let { (activity.application as t).b().loadApp(activity, it) }
  }

  open fun onResume() {}

  open fun onNewIntent(intent: Intent): Boolean = false
}

/** ReactActivity: hands create, resume, new intent and back to its delegate and a(). */
open class n_2 : Activity() {
  private lateinit var delegate: r_2

  open fun L0(): r_2 = r_2(this, null)

  /** The default back: the platform's. */
  @Suppress("DEPRECATION")
  open fun a() {
    super.onBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    delegate = L0()
    delegate.onCreate(savedInstanceState)
  }

  override fun onResume() {
    super.onResume()
    delegate.onResume()
  }

  override fun onNewIntent(intent: Intent) {
    if (!delegate.onNewIntent(intent)) super.onNewIntent(intent)
  }

  @Deprecated("Back reaches a().")
  override fun onBackPressed() {
    a()
  }
}
