/*
 * Provides two coroutine contexts, one on the default dispatcher and one on the IO dispatcher,
 * that share one exception handler. Uncaught exceptions from coroutines launched in either context
 * are logged as warnings under the tag ApiScope.
 */
package com.pelrorex.schedules.library.network

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers

object ApiCoroutines {

    /**
     * The handler must be registered under CoroutineExceptionHandler.Key, or coroutines cannot
     * find it in the context.
     */
    private class LoggingExceptionHandler(key: CoroutineContext.Key<*>):
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.w("ApiScope", "LoggingExceptionHandler caught exception", exception)
        }
    }

    private val loggingHandler = LoggingExceptionHandler(
        CoroutineExceptionHandler.Key)

    val defaultContext = Dispatchers.Default + loggingHandler

    val ioContext = Dispatchers.IO + loggingHandler
}
