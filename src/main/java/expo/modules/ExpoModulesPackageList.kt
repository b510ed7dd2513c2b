package expo.modules

import de.norsatec.anruf.NorsatecAnrufModule
import de.norsatec.anruf.NorsatecAnrufPackage
import expo.modules.core.interfaces.Package
import expo.modules.kotlin.modules.Module

/**
 * Die Liste, die Expos Autolinking beim Bauen in die App schreibt: ihre Expo-Pakete und -Module.
 */
object ExpoModulesPackageList {
  val packageList: List<Package> = listOf(NorsatecAnrufPackage())

  val modulesList: List<Class<out Module>> = listOf(NorsatecAnrufModule::class.java)
}
