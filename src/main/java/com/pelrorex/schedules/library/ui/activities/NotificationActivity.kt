/*
 * Loads one game by the id in the intent and edits its existing Alarm, or a new one, through a
 * start toggle group and seven switches bound to the Alarm's properties by reference. Every change
 * writes the property, then save() persists the Alarm and tells AppNotification that the game
 * changed. The changed flag gathers these changes, so onPause logs at most one analytics event per
 * pause, whatever the number of edits.
 */
package com.pelrorex.schedules.library.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Alarm
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.GamePushStart
import com.pelrorex.schedules.library.model.alarm
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.peristence.GameStore
import com.pelrorex.schedules.library.ui.ToggleView
import com.pelrorex.schedules.library.ui.views.SportsToolbar
import com.pelrorex.schedules.library.ui.views.ToggleLayout
import com.pelrorex.schedules.library.ui.views.ToggleListener
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.scores.football.schedule.chicago.bears.R
import kotlin.reflect.KMutableProperty0

/**
 * The alerts of one game: a start reminder and the game events, saved as the game's Alarm on every
 * change, so its push topics and the alarm icons follow.
 */
class NotificationActivity : SportsActivity(), ToggleListener {

    private lateinit var game: Game
    private lateinit var alarm: Alarm
    private var changed = false

    private val startToggle: ToggleLayout get() = findViewById(R.id.startToggle)

    override fun getLayoutResId(): Int = R.layout.activity_notification

    override fun getCoordinatorLayout(): CoordinatorLayout = findViewById(ViewIds.coordinatorLayout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra reads as 0; any id not in GameStore closes the screen before any view is
        // set up.
        game = GameStore.getGameById(intent.getIntExtra(GID, 0)) ?: return finish()
        // A new Alarm(game) is only stored once the first change calls save().
        alarm = game.alarm ?: Alarm(game)

        setSupportActionBar(findViewById<SportsToolbar>(ViewIds.sportsToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.notification_title, game.awayTeamName, game.homeTeamName)

        // Clicked before the listener is set, because setListener alone does not redraw the choice.
        startToggle.getChildAt(START_MINUTES.indexOf(alarm.gameStart).coerceAtLeast(0)).apply {
            // Since the listener is set only after this click, the click never reaches onToggle,
            // so opening the screen saves nothing. A gameStart not in START_MINUTES gives indexOf
            // -1, which coerceAtLeast turns into child 0, the off choice.
            performClick()
            // The clicked child's id is given as the choice that starts selected.
            startToggle.setListener(id, this@NotificationActivity)
        }
        // Each switch edits one Boolean of the same alarm object that save() persists.
        bindSwitch(R.id.scoreSwitch, alarm::score)
        bindSwitch(R.id.endSwitch, alarm::gameEnd)
        bindSwitch(R.id.periodSwitch, alarm::periodEnd)
        bindSwitch(R.id.overtimeSwitch, alarm::overtime)
        bindSwitch(R.id.closeSwitch, alarm::closeGame)
        bindSwitch(R.id.leadSwitch, alarm::leadChange)
        bindSwitch(R.id.redZoneSwitch, alarm::redZone)
    }

    override fun onPause() {
        super.onPause()
        // Logs one event for any number of changes since the last pause, then resets the flag.
        if (changed) AnalyticsTracker.logAlarm(game)
        changed = false
    }

    override fun onToggle(view: ToggleView) {
        // Needs the toggle to have one child per START_MINUTES entry, in the same order: child 0
        // stores null (off), and child 1 stores the first GamePushStart's minutes.
        alarm.gameStart = START_MINUTES[startToggle.indexOfChild(view)]
        save()
    }

    private fun bindSwitch(id: Int, setting: KMutableProperty0<Boolean>) {
        findViewById<SwitchCompat>(id).apply {
            // isChecked is set before the listener is attached, so showing the stored value does
            // not save or log.
            isChecked = setting.get()
            setOnCheckedChangeListener { _, on ->
                setting.set(on)
                save()
            }
        }
    }

    private fun save() {
        // An alarm with nothing on removes itself.
        alarm.save()
        // Marks the change for onPause's single analytics event.
        changed = true
        // Sent after the alarm is saved, so listeners that redraw read the new state.
        AppNotification.gameUpdated(game)
    }

    companion object {
        private const val GID = "gid"

        // The start toggle's children in order: off, then each GamePushStart.
        private val START_MINUTES = listOf<Int?>(null) + GamePushStart.values().map { it.minutes }

        fun start(game: Game, activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, NotificationActivity::class.java).putExtra(GID, game.id))
        }
    }
}
