// Stand-in for React Native's release levels (a host that can't be had here).
package com.facebook.react.common

enum class ReleaseLevel {
  CANARY,
  EXPERIMENTAL,
  STABLE,
}
