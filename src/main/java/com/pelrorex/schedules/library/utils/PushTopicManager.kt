/*
 * Subscribes and unsubscribes Firebase Cloud Messaging topics for game notifications. Clearing a
 * game walks every GamePushEvents and GamePushStart value and unsubscribes the topic each one
 * builds from the game id.
 */
package com.pelrorex.schedules.library.utils

import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.GamePushEvents
import com.pelrorex.schedules.library.model.GamePushStart

object PushTopicManager {

    fun unsubscribeGame(game: Game) {

        unsubscribeAll(game.id)
    }

    /**
     * Unsubscribes every event and start topic for the game.
     */
    fun unsubscribeAll(gameId: Int) {

        for (e in GamePushEvents.values()) {
            updateTopic(e.key(gameId), false)
        }

        for (e in GamePushStart.values()) {
            updateTopic(e.key(gameId), false)
        }
    }

    /**
     * The Firebase call returns at once; the outcome arrives later in the listener, which only
     * logs failures, and no retry is made.
     */
    fun updateTopic(topic: String, enabled: Boolean) {
        Log.d("PushMgr", "updateNotification, enabled? $enabled, key= $topic")

        try {

            if (enabled) {
                val task = FirebaseMessaging.getInstance().subscribeToTopic(topic)
                task.addOnCompleteListener(TopicSubscribeListener(topic))
            } else {
                val task = FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                task.addOnCompleteListener(TopicUnsubscribeListener(topic))
            }
        } catch (e: OutOfMemoryError) {
            Crashlytics.logException(e)
        }

    }
}
