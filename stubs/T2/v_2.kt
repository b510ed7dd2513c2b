// Stand-in for androidx.core's Person (not served here): becomes an android.app.Person where used.
package T2

import android.app.Person

class v_2(private val name: CharSequence?, private val important: Boolean) {
  fun platform(): Person = Person.Builder().setName(name).setImportant(important).build()

  /** Person.Builder: c name, b important, a() builds. */
  class b_2 {
    private var name: CharSequence? = null
    private var important = false

    fun c(name: CharSequence?) = apply { this.name = name }
    fun b(important: Boolean) = apply { this.important = important }
    fun a() = v_2(name, important)
  }
}
