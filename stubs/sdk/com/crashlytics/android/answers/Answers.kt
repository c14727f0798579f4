// Stand-in for Fabric Answers (not the real SDK): writes each custom event to the log.
package com.crashlytics.android.answers

import android.util.Log

class CustomEvent(val name: String) {
    private val attributes = LinkedHashMap<String, String>()

    fun putCustomAttribute(key: String, value: String) = apply { attributes[key] = value }

    override fun toString() = "$name $attributes"
}

class Answers private constructor() {

    fun logCustom(event: CustomEvent) {
        Log.i("Answers", event.toString())
    }

    companion object {
        private val instance = Answers()

        @JvmStatic
        fun getInstance() = instance
    }
}
