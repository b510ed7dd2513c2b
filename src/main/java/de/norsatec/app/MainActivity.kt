package de.norsatec.app

import android.os.Build
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager

class MainActivity : ReactActivity() {

  protected fun getMainComponentName(): String = "main"

  /**
   * Bis Android 11 (API 30) schiebt Zurück die App in den Hintergrund, statt sie
   * zu beenden; gelingt das nicht, greift das Standardverhalten.
   */
  override fun invokeDefaultOnBackPressed() {
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
      // moveTaskToBack(false) only works if this activity is the root of its task. Otherwise it
      // returns false and the default behaviour runs.
      if (!moveTaskToBack(false)) super.invokeDefaultOnBackPressed()
    } else {
      super.invokeDefaultOnBackPressed()
    }
  }

  /**
   * `null` an super: ein gespeicherter Zustand wird nicht wiederhergestellt.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    SplashScreenManager.registerOnActivity(this)
    super.onCreate(null)
  }

  override fun createReactActivityDelegate(): ReactActivityDelegate {
    // The component name passed here comes from getMainComponentName(), i.e. "main".
    return ReactActivityDelegateWrapper(
      this,
      true,
      object : DefaultReactActivityDelegate(
        this,
        getMainComponentName(),
        fabricEnabled
      ) {}
    )
  }
}
