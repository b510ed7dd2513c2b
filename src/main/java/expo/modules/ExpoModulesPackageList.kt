package expo.modules

import de.norsatec.anruf.NorsatecAnrufModule
import de.norsatec.anruf.NorsatecAnrufPackage
import ec.f_2
import expo.modules.kotlin.modules.Module

/**
 * Die Liste, die Expos Autolinking beim Bauen in die App schreibt: ihre Expo-Pakete und -Module.
 */
object ExpoModulesPackageList {
  val packageList: List<f_2> = listOf(NorsatecAnrufPackage())

  val modulesList: List<Class<out Module>> = listOf(NorsatecAnrufModule::class.java)
}
