package de.norsatec.app

import Pb.o_2
import android.os.Build
import android.os.Bundle
import com.facebook.react.n_2
import com.facebook.react.r_2
import jd.d_2

class MainActivity : n_2() {

  protected fun getMainComponentName(): String = "main"

  /**
   * Bis Android 11 (API 30) schiebt Zurück die App in den Hintergrund, statt sie
   * zu beenden; gelingt das nicht, greift das Standardverhalten.
   */
  override fun a() {
    if (Build.VERSION.SDK_INT <= 30) {
      // moveTaskToBack(false) only works if this activity is the root of its task. Otherwise it
      // returns false and the default behaviour runs.
      if (!moveTaskToBack(false)) super.a()
    } else {
      super.a()
    }
  }

  /**
   * `null` an super: ein gespeicherter Zustand wird nicht wiederhergestellt.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    d_2.a.k(this)
    super.onCreate(null)
  }

  override fun L0(): r_2 {
    // The component name passed here comes from getMainComponentName(), i.e. "main".
    return o_2(
      this,
      true,
      object : com.facebook.react.defaults.b_2(
        this,
        getMainComponentName(),
        com.facebook.react.defaults.a_2.a()
      ) {}
    )
  }
}
