/*
 * Coroutine scope tied to a lifecycle. Its children run on ApiCoroutines.defaultContext under a
 * SupervisorJob, so one failing child does not cancel the others. All children are cancelled when
 * the observed owner reaches ON_DESTROY, which requires this scope to be registered as an
 * observer.
 */
package com.pelrorex.schedules.library.network

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

internal class ApiLifecycleScope: CoroutineScope, LifecycleObserver {
    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = job + ApiCoroutines.defaultContext

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        job.cancel()
    }
}
