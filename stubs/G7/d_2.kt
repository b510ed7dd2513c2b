// Stand-in for React Native's release levels (a host that can't be had here).
package G7

enum class d_2 {
  CANARY,
  EXPERIMENTAL,
  STABLE,
}
