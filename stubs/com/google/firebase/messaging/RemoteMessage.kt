// Stand-in for Firebase's RemoteMessage (Firebase is a host that can't be had here): one push with
// its data part and its notification part, which is null for a data-only push.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>, val notification: Map<String, String>? = null)
