/*
 * Binds one team row: its name, a favorite icon, an alarm icon and an optional logo. The caller
 * supplies both click listeners, and setFavorite can be called alone to refresh only the favorite
 * icon after a toggle. Inactive icons use dark or light variants chosen by Sports.useDarkIcons,
 * while active ones use a single "on" image.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Team
import com.pelrorex.schedules.library.model.hasAlarm
import com.pelrorex.schedules.library.utils.DisplayUtil
import com.pelrorex.scores.football.schedule.chicago.bears.R

class TeamFavoriteView : LinearLayout {
    /**
     * 22 dp converted to pixels once per view; used as the square logo size.
     */
    val logoSize = DisplayUtil.dpToPx(22)

    // Views of the inflated layout
    private val textView: AppCompatTextView get() = findViewById(ViewIds.textView)
    private val favoriteView: AppCompatImageView get() = findViewById(ViewIds.favoriteView)
    private val alarmView: AppCompatImageView get() = findViewById(ViewIds.alarmView)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    fun bind(team: Team, favoriteClickListener: View.OnClickListener, alarmClickListener: View.OnClickListener) {
        textView.text = team.fullName
        setFavorite(team.isFavorite)
        favoriteView.setOnClickListener(favoriteClickListener)

        // Always made visible here; an active alarm takes precedence over the dark or light
        // variant.
        alarmView.visibility = View.VISIBLE
        alarmView.setImageDrawable(AppCompatResources.getDrawable(context,
                if (team.hasAlarm) R.drawable.alarm_on_menu
                else if (Sports.useDarkIcons()) R.drawable.alarm_dark_menu
                else R.drawable.alarm_light_menu))
        alarmView.setOnClickListener(alarmClickListener)

        if (Settings.get.showLogos) {
            val logo = team.logoDrawable
            // setCompoundDrawables draws a drawable using its existing bounds, so they are set
            // first; a null logo clears the start drawable.
            logo?.setBounds(0, 0, logoSize, logoSize)
            textView.setCompoundDrawables(logo, null, null, null)
        }
    }

    fun setFavorite(favorite: Boolean) {
        // The selected image wins; otherwise the choice of icon variant follows
        // Sports.useDarkIcons.
        val drawableId = if (favorite) R.drawable.favorite_selected else if (Sports.useDarkIcons()) R.drawable.favorite_dark else R.drawable.favorite_light
        favoriteView.setImageDrawable(AppCompatResources.getDrawable(context, drawableId))
    }
}
