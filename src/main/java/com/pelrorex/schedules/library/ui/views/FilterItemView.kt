/*
 * Binds one row of the game filter list: the filter's name, a highlight and checkmark when it is
 * selected, and, for team filters, an optional logo before the text and a favorite marker after
 * it.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.ui.activities.GameFilterActivity
import com.pelrorex.schedules.library.utils.DisplayUtil
import com.pelrorex.scores.football.schedule.chicago.bears.R

class FilterItemView : FrameLayout {
	/**
	 * The filter this row currently shows. Only bindItem assigns it, and reading it before the
	 * first bind throws.
	 */
	lateinit var item: GameFilterActivity.FilterItem
		private set

	constructor(context: Context) : super(context)

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

	constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

	fun bindItem(item: GameFilterActivity.FilterItem) {
		this.item = item

		val textView = findViewById<TextView>(ViewIds.textView)
		textView.text = item.name

		// Both branches set the background and the checkmark visibility, so rebinding a row never
		// keeps the previous item's selection look.
		if (item.isSelected) {
			this.setBackgroundColor(Settings.get.theme.colorHighlight)
			findViewById<ImageView>(ViewIds.checkmark).setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.checkmark))
			findViewById<ImageView>(ViewIds.checkmark).visibility = View.VISIBLE
		} else {
			findViewById<ImageView>(ViewIds.checkmark).visibility = View.GONE
			this.setBackgroundColor(Color.TRANSPARENT)
		}

		// Holds the start and end drawables. Both are null for non-team filters or unknown teams,
		// which clears any drawables left from an earlier bind.
		val drawables =
				if (item.filter.isTeam) {
					val team = Sports.teams().get(item.filter.value)

					if (team != null) {
						val logo = if (Settings.get.showLogos) {
							// setCompoundDrawables draws with each drawable's own bounds, so the
							// logo is sized here to 18 dp square and the favorite marker to 11 by
							// 13 dp.
							team.logoDrawable?.apply {
								setBounds(0, 0, DisplayUtil.dpToPx(18), DisplayUtil.dpToPx(18))
							}
						} else {
							null
						}

						val favorite = if (team.isFavorite) {
							AppCompatResources.getDrawable(context, R.drawable.favorite_list)?.apply {
								setBounds(0, 0, DisplayUtil.dpToPx(11), DisplayUtil.dpToPx(13))
							}
						} else {
							null
						}

						Pair(logo, favorite)
					} else {
						Pair(null, null)
					}
				} else {
					Pair(null, null)
				}

		textView.setCompoundDrawables(drawables.first, null, drawables.second, null)
	}
}
