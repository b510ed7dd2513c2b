/*
 * Defines the cancellation exception used when the app context is destroyed.
 */
package app.coroutine

import java.util.concurrent.CancellationException

class AppDestroyedCancellationException(message: String = "App context destroyed. All coroutines are cancelled.") :
    CancellationException(message)
