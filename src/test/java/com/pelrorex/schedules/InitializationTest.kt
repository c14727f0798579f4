/*
 * Checks that the first initialization, run by AppRun.launch, turns on the team banner flag, makes
 * team 21 a favourite, moves the filter left in CacheStore into GameFilter.all and clears the old
 * slot. It then checks that a later Initialization.initialize() call leaves the user's changes to
 * all three alone. The order matters: the old filter must be saved before the launch, and the
 * user's changes must be made before the second initialize.
 */
package com.pelrorex.schedules

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.global.Initialization
import com.pelrorex.schedules.library.model.Filter
import com.pelrorex.schedules.library.model.GameFilter
import com.pelrorex.schedules.library.model.GameFilterType
import com.pelrorex.schedules.library.model.TeamFavorites
import com.pelrorex.schedules.library.peristence.Store
import com.pelrorex.schedules.library.utils.CacheStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitializationTest {

    /**
     * Reads the stored banner flag and takes false when the key was never written, so an unset
     * flag and a cleared one read the same.
     */
    private fun bannerFlag() = Store.prefs.getBoolean(Store.ShowTeamNotificationBanner.name, false)

    @Test
    @Suppress("DEPRECATION")
    fun firstLoadSetsTheBannerFavouriteAndMigratedFilterOnlyOnce() {
        // An older version left its single filter behind.
        CacheStore.saveFilter(Filter(Filter.Type.Division, 6))
        AppRun.launch()
        assertTrue(bannerFlag())
        assertEquals(setOf(21), TeamFavorites.teamIds)
        assertEquals(listOf(GameFilter(GameFilterType.division, 6)), GameFilter.all)
        assertNull(CacheStore.filter)

        // The user answers the banner, drops the favourite and clears the filter; later starts keep that.
        Store.createEditor().putBoolean(Store.ShowTeamNotificationBanner.name, false).apply()
        TeamFavorites.remove(Sports.teams()[21]!!)
        GameFilter.save(listOf())
        Initialization.initialize()
        assertFalse(bannerFlag())
        assertEquals(setOf<Int>(), TeamFavorites.teamIds)
        assertEquals(listOf<GameFilter>(), GameFilter.all)
    }
}
