package app.coroutine

import java.util.concurrent.CancellationException

/**
 * Exception thrown when a module is being destroyed.
 * This will cancel all coroutines in the module.
 */
class ModuleDestroyedCancellationException(message: String = "Module destroyed. All coroutines are cancelled.") :
    CancellationException(message)
