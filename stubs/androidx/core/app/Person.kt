// Stand-in for androidx.core's Person (see NotificationCompat.kt): becomes an android.app.Person
// where used.
package androidx.core.app

class Person(private val name: CharSequence?, private val important: Boolean) {
  /**
   * Only name and importance carry over; androidx.core's Person also keeps icon, URI, key and bot.
   */
  fun platform(): android.app.Person = android.app.Person.Builder().setName(name).setImportant(important).build()

  class Builder {
    private var name: CharSequence? = null
    private var important = false

    fun setName(name: CharSequence?) = apply { this.name = name }
    fun setImportant(important: Boolean) = apply { this.important = important }
    fun build() = Person(name, important)
  }
}
