/*
 * Completion callback for a topic subscribe task that writes the failed topic key to the
 * Crashlytics log; success is ignored.
 */
package com.pelrorex.schedules.library.utils

import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal class TopicSubscribeListener(private val key: String) : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        if (!task.isSuccessful) {
            Crashlytics.log("Topic subscription failed: $key")
        }
    }
}
