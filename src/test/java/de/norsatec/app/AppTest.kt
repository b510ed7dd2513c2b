/*
 * Checks the app's wiring into the React Native and Expo stubs. The application marks React Native
 * as loaded, sets the stable release level, hands its lifecycle and configuration to Expo's
 * dispatcher and builds one host. MainActivity registers the splash screen, loads "main" with only
 * the NorsatecAnruf module and passes the launch intent to the module even when a saved state is
 * present. Back finishes the activity. BackEventCompat and a few small value classes are also
 * checked.
 */
package de.norsatec.app

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.window.BackEvent
import androidx.activity.BackEventCompat
import app.coroutine.AppDestroyedCancellationException
import app.coroutine.ModuleDestroyedCancellationException
import app.display.ScaleSetting
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import de.norsatec.anruf.Anruf
import de.norsatec.anruf.AnrufTestBasis
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.splashscreen.SplashScreenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class AppTest : AnrufTestBasis() {
  @Test
  fun appStartHandsTheLifecycleToExpoAndBuildsTheHostOnce() {
    // These values are set by the application's start, before any test runs.
    assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
    assertTrue(ReactNativeApplicationEntryPoint.loaded)
    assertSame(app, ApplicationLifecycleDispatcher.application)
    val config = Configuration()
    app.onConfigurationChanged(config)
    // The dispatcher receives the very Configuration object passed in.
    assertSame(config, ApplicationLifecycleDispatcher.configuration)
    // Repeated reads give one instance, so the host is built once.
    assertSame(app.reactHost, app.reactHost)
  }

  @Test
  fun mainScreenLoadsMainForExpoAndIgnoresSavedState() {
    val open = Intent(launch).putExtra(Anruf.EXTRA_AKTION, "zeigen")
        .putExtra(Anruf.EXTRA_DATEN, Anruf.zuBundle(mapOf("id" to "call:7")))
    val activity = Robolectric.buildActivity(MainActivity::class.java, open)
        .create(Bundle().apply { putString("alt", "x") }).resume().get()
    assertSame(activity, SplashScreenManager.registered)
    assertEquals("main", app.reactHost.component)
    assertEquals(setOf("NorsatecAnruf"), app.reactHost.moduleNames)
    // The package's listener saw create as a fresh start, though a saved state was there.
    assertEquals(mapOf("id" to "call:7", "aktion" to "zeigen"), app.reactHost.call("NorsatecAnruf", "startIntent"))
  }

  @Test
  fun backRunsTheDefaultFromApi31() {
    val activity = starte().get()
    // In the stub, back goes to invokeDefaultOnBackPressed and then to the platform's back, so
    // isFinishing shows that the default ran.
    @Suppress("DEPRECATION") activity.onBackPressed()
    assertTrue(activity.isFinishing)
  }

  @Test
  fun backEventValuesAndValueClasses() {
    val back = BackEventCompat(BackEvent(12f, 34f, 0.5f, BackEvent.EDGE_RIGHT))
    assertEquals(0.5f, back.getProgress())
    assertEquals(BackEvent.EDGE_RIGHT, back.getSwipeEdge())
    assertEquals(12f, back.getTouchX())
    assertEquals(34f, back.getTouchY())
    // Only toString shows frameTimeMillis, and this event gives 0.
    assertTrue(back.toString().endsWith("frameTimeMillis=0}"))

    // The delta 0.0 demands exactly 1.0.
    assertEquals(1.0, ScaleSetting("Normal", null, true).scale, 0.0)
    assertEquals("App context destroyed. All coroutines are cancelled.", AppDestroyedCancellationException().message)
    assertEquals("Module destroyed. All coroutines are cancelled.", ModuleDestroyedCancellationException().message)
  }
}
