/*
 * Shows per-game action icons (alarm, share, tickets) and a spinning sync indicator in a themed
 * toolbar. Each icon is looked up by id on every access, so the toolbar layout must be inflated
 * before setGame or the sync methods run. setGame decides each icon's visibility and click action
 * from the game's state. showSyncAnimation and stopSyncAnimation share one rotation animation and
 * toggle the sync container, and the background is themed once after inflation.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.ui.GameClickHandler
import com.pelrorex.schedules.library.ui.activities.SportsActivity
import com.pelrorex.schedules.library.utils.GameShareHelper
import com.pelrorex.scores.football.schedule.chicago.bears.R
import java.net.URLDecoder

open class SportsToolbar : Toolbar {

    private val logTag: String = "SportsToolbar"
    /**
     * Loaded once per toolbar and shared by showSyncAnimation and stopSyncAnimation.
     */
    private val rotationAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.rotate)

    // Views of the inflated toolbar layout
    private val toolbarFilterIcon: AppCompatImageView get() = findViewById(ViewIds.toolbarFilterIcon)
    private val toolbarAlarmIcon: AppCompatImageView get() = findViewById(ViewIds.toolbarAlarmIcon)
    private val toolbarShareIcon: AppCompatImageView get() = findViewById(ViewIds.toolbarShareIcon)
    private val toolbarTicketIcon: AppCompatImageView get() = findViewById(ViewIds.toolbarTicketIcon)
    private val toolbarSyncIcon: AppCompatImageView get() = findViewById(ViewIds.toolbarSyncIcon)
    /**
     * show and stop toggle this container, not the icon; the icon inside only runs the animation.
     */
    private val toolbarSyncLayout: FrameLayout get() = findViewById(ViewIds.toolbarSyncLayout)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun setGame(game: Game) {
        // Clears the title so only the action icons are shown.
        setTitle("")

        // hideActionIcons also hides the filter and ticket icons, but the ticket check below
        // always sets the ticket icon again, so only the filter hiding lasts.
        if (game.isComplete || game.isTimeTBD) {
            hideActionIcons()
        } else {
            toolbarAlarmIcon.visibility = View.VISIBLE
            (activity as? SportsActivity)?.apply {
                toolbarAlarmIcon.setOnClickListener(GameClickHandler(game, this))
            }
            // The "on" image is used when either the game or its team has an alarm.
            toolbarAlarmIcon.setImageDrawable(AppCompatResources.getDrawable(context,
                    if (game.hasGameOrTeamAlarm) R.drawable.titlebar_alarm_on
                    else R.drawable.titlebar_alarm))
        }
        // Nothing in this method hides the share icon, so for a TBD game it keeps its earlier
        // visibility.
        if (!game.isTimeTBD) {
            toolbarShareIcon.visibility = View.VISIBLE
            toolbarShareIcon.setOnClickListener {
                // The live status line is null when the game has no live data.
                GameShareHelper.shareGame(game, game.liveBase?.statusLine1, context)
            }
        }

        // For example, an upcoming game with a non-blank ticketUrl gets a visible ticket icon,
        // while a cancelled one, or one with a null or blank URL, gets GONE.
        if (!game.isCompleteOrCancelled && !game.ticketUrl.isNullOrBlank()) {
            toolbarTicketIcon.visibility = View.VISIBLE
            toolbarTicketIcon.setOnClickListener {
                try {
                    // The URL is form-decoded before parsing, so "%2F" becomes "/" and "+" becomes
                    // a space.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(URLDecoder.decode(game.ticketUrl, "UTF-8"))))
                } catch (t: Throwable) {
                    Log.e(logTag, "", t)
                }
            }
        } else {
            toolbarTicketIcon.visibility = View.GONE
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Keeps the rotation's final transform on the icon after the animation ends.
        rotationAnimation.fillAfter = true

        // The theme color is applied only here, so later theme changes are not picked up.
        setBackgroundColor(Settings.get.theme.color)

    }

    /**
     * The share icon is left as it is.
     */
    private fun hideActionIcons() {
        toolbarFilterIcon.visibility = View.GONE
        toolbarAlarmIcon.visibility = View.GONE
        toolbarTicketIcon.visibility = View.GONE
    }


    private fun prepareSync() {
    }


    /**
     * Only the base of the immediate ContextWrapper is checked, not the context itself; it is null
     * if that base is not an AppCompatActivity.
     */
    protected val activity: AppCompatActivity?
        get() {
            val context = context
            if (context is ContextWrapper) {
                return context.baseContext as? AppCompatActivity
            }
            return null
        }

    fun stopSyncAnimation() {
        // Cancel and then reset, so the next startAnimation begins from the first frame.
        rotationAnimation.cancel()
        rotationAnimation.reset()
        toolbarSyncLayout.visibility = View.GONE


    }

    /**
     * Open so subclasses can hide indicators of their own as well.
     */
    open fun hideAllIndicators() {
        stopSyncAnimation()
        hideActionIcons()
    }

    fun showSyncAnimation() {
        // Repeated calls while the layout is visible do nothing, so the spin is not restarted
        // midway.
        if (toolbarSyncLayout.visibility != View.VISIBLE) {
            prepareSync()
            toolbarSyncLayout.visibility = View.VISIBLE
            toolbarSyncIcon.startAnimation(rotationAnimation)
        }
    }
}
