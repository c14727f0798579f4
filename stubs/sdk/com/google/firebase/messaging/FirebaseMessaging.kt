// Stand-in for Firebase Cloud Messaging (not the real SDK): keeps the subscribed topics; messages come from the caller.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging private constructor() {
    val topics: MutableSet<String> = java.util.Collections.synchronizedSet(LinkedHashSet())

    /**
     * Only adds the topic to topics and returns a finished task; the real SDK registers it with
     * Firebase's servers.
     */
    fun subscribeToTopic(topic: String): Task<Void> {
        topics.add(topic)
        return Tasks.forResult(null)
    }

    fun unsubscribeFromTopic(topic: String): Task<Void> {
        topics.remove(topic)
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}

class RemoteMessage(val data: Map<String, String>, val from: String? = null, val to: String? = null) {

    class Builder(private val to: String) {
        private var data: Map<String, String> = mapOf()

        fun setData(data: Map<String, String>) = apply { this.data = data }

        fun build() = RemoteMessage(data, to = to)
    }
}
