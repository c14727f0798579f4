package com.pelrorex.schedules.library.peristence

import com.mopub.common.MoPub

/**
 * Keeps whether MoPub's consent allows collecting personal information; false until stored.
 */
object PersonalInfoStore {
    private const val KEY = "allow_personal_information"

    val allowPersonalInformation: Boolean
        get() = Store.prefs.getBoolean(KEY, false)

    /**
     * Stores MoPub's answer as it is now; the stored value only changes when this is called again.
     */
    fun store() {
        Store.createEditor().putBoolean(KEY, MoPub.canCollectPersonalInformation()).apply()
    }
}
