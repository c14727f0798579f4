// Stand-in for Play Core's tasks (not the real SDK): a task that is already complete.
package com.google.android.play.core.tasks

class Task<T>(val result: T) {
    /**
     * Listeners run at once, inside the add call, on the caller's thread.
     */
    fun addOnCompleteListener(listener: OnCompleteListener<T>) = apply { listener.onComplete(this) }

    fun addOnSuccessListener(listener: OnSuccessListener<in T>) = apply { listener.onSuccess(result) }
}

interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}
