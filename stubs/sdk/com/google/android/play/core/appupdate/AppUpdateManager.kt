// Stand-in for Play Core in-app updates (not the real SDK): an app store with no update on offer unless a test calls offerUpdate.
package com.google.android.play.core.appupdate

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.play.core.tasks.Task

class AppUpdateInfo(private val versionCode: Int?) {
    fun availableVersionCode() = versionCode ?: 0

    // 1 = UPDATE_NOT_AVAILABLE, 2 = UPDATE_AVAILABLE
    fun updateAvailability() = if (versionCode == null) 1 else 2

    /**
     * type is ignored, so an offered update allows every type. Play Core checks each type
     * separately.
     */
    fun isUpdateTypeAllowed(type: Int) = versionCode != null
}

class AppUpdateManager internal constructor() {
    val appUpdateInfo: Task<AppUpdateInfo>
        get() = Task(AppUpdateInfo(AppUpdateManagerFactory.offeredVersionCode))

    fun startUpdateFlowForResult(info: AppUpdateInfo, updateType: Int, activity: Activity, requestCode: Int): Boolean {
        Log.i("AppUpdateManager", "update flow for ${info.availableVersionCode()}, type $updateType")
        return info.updateAvailability() == 2
    }
}

object AppUpdateManagerFactory {
    internal var offeredVersionCode: Int? = null

    @JvmStatic
    fun create(context: Context) = AppUpdateManager()

    // Makes the store offer the given version (tests only).
    fun offerUpdate(versionCode: Int?) {
        offeredVersionCode = versionCode
    }
}
