// Stand-in for Play Core's AppUpdateType constants (not the real SDK).
package com.google.android.play.core.install.model

object AppUpdateType {
    /**
     * Only IMMEDIATE is defined here. Play Core also has FLEXIBLE.
     */
    const val IMMEDIATE = 1
}
