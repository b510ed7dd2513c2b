// Stand-in for Firebase's RemoteMessage (Firebase is a host that can't be had here): one push.
package com.google.firebase.messaging

class V_2(private val data: Map<String, String>, private val notification: Map<String, String>? = null) {
  /** The data part. */
  fun b(): Map<String, String> = data

  /** The notification part, or null for a data-only push. */
  fun g(): Map<String, String>? = notification
}
