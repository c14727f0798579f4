/*
 * Fans out data-change events to registered UI listeners on the main thread. Callers register with
 * addListener and deregister with removeListener. Each update method may first tell Sports
 * synchronously that its data changed. It then launches a main-dispatcher coroutine that walks the
 * listener set and calls only listeners implementing the matching sub-interface. A listener
 * implementing several interfaces receives each event it qualifies for.
 */
package com.pelrorex.schedules.library.notification

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Game
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AppNotification {
    /**
     * A set, so each listener is held at most once; it keeps strong references until
     * removeListener is called. Each dispatch iterates a snapshot, so adds and removes meanwhile
     * do not disturb it.
     */
    private val listeners : MutableSet<Listener> = CopyOnWriteArraySet()

    @Synchronized
    fun removeListener(listener: Listener) {
        // The contains check and the removal run under the object lock, so add and remove calls
        // never interleave.
        if(listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    @Synchronized
    fun leaguesUpdated() {
        // Sports is told before the coroutine is launched, so its change handling finishes before
        // any listener callback can run.
        Sports.leaguesChanged()
        CoroutineScope(Dispatchers.Main).launch {
            // This runs later and outside the lock, on a snapshot of the set.
            listeners.forEach {
                (it as? LeaguesListener)?.onLeaguesUpdated()
            }
        }
    }

    @Synchronized
    fun standingsUpdated() {
        // Unlike the league, team and game events, standings, stats, child-stats and filter events
        // only notify listeners and leave Sports untouched.
        CoroutineScope(Dispatchers.Main).launch {
            listeners.forEach {
                (it as? StandingsListener)?.onStandingsUpdated()
            }
        }
    }

    @Synchronized
    fun statsUpdated() {
        CoroutineScope(Dispatchers.Main).launch {
            listeners.forEach {
                (it as? StatsListener)?.onStatsUpdated()
            }
        }
    }

    @Synchronized
    fun teamsUpdated() {
        Sports.teamsChanged()
        CoroutineScope(Dispatchers.Main).launch {
            listeners.forEach {
                (it as? TeamsListener)?.onTeamsUpdated()
            }
        }
    }


    @Synchronized
    fun addListener(listener: Listener) {
        // Registering the same listener twice is a no-op, so one removeListener call is enough to
        // stop its notifications.
        if(!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    @Synchronized
    fun gamesUpdated() {
        Sports.gamesChanged()
        CoroutineScope(Dispatchers.Main).launch {
            listeners.forEach {
                (it as? GamesListener)?.onGamesUpdated()
            }
        }
    }

    @Synchronized
    fun gameUpdated(game: Game) {
        Sports.gamesChanged()
        CoroutineScope(Dispatchers.Main).launch {
            // A listener implementing both GameListener and GamesListener receives onGameUpdated
            // first, then onGamesUpdated, in the same pass.
            listeners.forEach {
                (it as? GameListener)?.onGameUpdated(game)
                (it as? GamesListener)?.onGamesUpdated()
            }
        }
    }

    @Synchronized
    fun updateChildStats(scroll : Boolean) {
        // The scroll flag reaches each ChildStatsListener unchanged.
        CoroutineScope(Dispatchers.Main).launch {
            listeners.forEach {
                (it as? ChildStatsListener)?.onChildStatsUpdated(scroll)
            }
        }
    }

    @Synchronized
    fun filterUpdated() {
        CoroutineScope(Dispatchers.Main).launch {
            listeners.forEach {
                (it as? FilterListener)?.onFilterUpdated()
            }
        }
    }

    /**
     * Marker type only; a listener implementing none of the sub-interfaces is stored but never
     * called.
     */
    interface Listener

    interface GameListener : Listener {
        fun onGameUpdated(game : Game)
    }

    interface GamesListener : Listener {
        fun onGamesUpdated()
    }

    interface TeamsListener : Listener {
        fun onTeamsUpdated()
    }

    interface LeaguesListener : Listener {
        fun onLeaguesUpdated()
    }

    interface StandingsListener : Listener {
        fun onStandingsUpdated()
    }

    interface StatsListener : Listener {
        fun onStatsUpdated()
    }

    interface ChildStatsListener : Listener {
        fun onChildStatsUpdated(scroll : Boolean)
    }

    interface FilterListener : Listener {
        fun onFilterUpdated()
    }
}
