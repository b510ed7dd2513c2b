// Stand-in for Expo's module API (a host that can't be had here): a module's definition with its
// name, events, create and destroy hooks and functions of no or one argument, as the React host
// stand-in (com.facebook.react.ReactHost) runs it.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionBuilder

  fun sendEvent(name: String, body: Map<String, Any?>? = null) = appContext.sendEvent(name, body)
}

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit) = ModuleDefinitionBuilder().apply(block)

class ModuleDefinitionBuilder {
  var name = ""
  val events = mutableListOf<String>()
  var onCreate: () -> Unit = {}
  var onDestroy: () -> Unit = {}
  val functions = mutableMapOf<String, (List<Any?>) -> Any?>()

  fun Name(name: String) { this.name = name }
  fun Events(vararg names: String) { events += names }
  fun OnCreate(body: () -> Unit) { onCreate = body }
  fun OnDestroy(body: () -> Unit) { onDestroy = body }
  /** A function of no or one argument, as its lambda declares. */
  @Suppress("UNCHECKED_CAST")
  fun Function(name: String, body: kotlin.Function<Any?>) {
    functions[name] = { args ->
      if (body is Function1<*, *>) (body as (Any?) -> Any?)(args[0]) else (body as () -> Any?)()
    }
  }
}
