package de.norsatec.app

import G7.d_2
import Pb.a_2
import Pb.h_2
import android.app.Application
import android.content.res.Configuration
import com.facebook.react.I_2
import com.facebook.react.g_2
import com.facebook.react.t
import com.facebook.react.w_2

class MainApplication : Application(), t {

  private val reactHost: w_2 by lazy {
    // Built once, on the first b() call, not at application start.
    h_2.b(applicationContext, g_2(this).a())
  }

  override fun b(): w_2 = reactHost

  override fun onCreate() {
    super.onCreate()
    com.facebook.react.defaults.a_2.a.e(
      try {
        // Kotlin's uppercase() ignores the locale, so this always looks up STABLE. The catch falls
        // back to that same constant.
        d_2.valueOf("stable".uppercase())
      } catch (e: IllegalArgumentException) {
        d_2.STABLE
      }
    )
    I_2.a(this)
    a_2.b(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    a_2.c(this, newConfig)
  }
}
