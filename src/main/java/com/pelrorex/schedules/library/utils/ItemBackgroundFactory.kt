/*
 * Builds state-list backgrounds for menu and game list items from theme-dependent colors. Each
 * color is resolved lazily from the app context, the dark-theme flag and the theme tint on first
 * use. It is kept in a private field until clearColorCache resets it, so later drawables reuse the
 * same values. With ripple support the game item gets a ripple over its background; otherwise it
 * gets plain pressed and normal color states.
 */
package com.pelrorex.schedules.library.utils

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import androidx.core.content.ContextCompat
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.scores.football.schedule.chicago.bears.R

object ItemBackgroundFactory {

    /**
     * Zero marks a color as not yet resolved, so a color that truly resolves to 0 is looked up
     * again on each call.
     */
    private var gameItemBackgroundColor = 0
    private var gameItemPressedColor = 0
    private var gameItemSelectedColor = 0

    private var menuItemBackgroundColor = 0
    private var menuItemSelectedColor = 0

    /**
     * Resetting to zero makes the next drawable resolve every color again from the current theme;
     * drawables already built keep their colors.
     */
    fun clearColorCache() {
        gameItemBackgroundColor = 0
        gameItemPressedColor = 0
        gameItemSelectedColor = 0

        menuItemBackgroundColor = 0
        menuItemSelectedColor = 0
    }

    fun createDefaultMenuItemDrawable(): Drawable {

        return createMenuItemDrawable(false)
    }

    fun createMenuItemDrawable(checked: Boolean): Drawable {
        // The highlighted state is checked for checkable menus and selected otherwise.
        val attr = if (checked) android.R.attr.state_checked else android.R.attr.state_selected

        if (menuItemBackgroundColor == 0) {
            menuItemBackgroundColor = ContextCompat.getColor(
                    SportsApp.instance,
                    if (Sports.isDarkTheme()) R.color.menu_item_background_dark else R.color.white)
        }
        if (menuItemSelectedColor == 0) {
            menuItemSelectedColor = Settings.get.theme.colorWithAlpha(if (Sports.isDarkTheme()) 31 else 13)
        }

        val stateList = StateListDrawable()
        stateList.addState(intArrayOf(attr), ColorDrawable(menuItemSelectedColor))
        // With ripple support no default state is added, so in any unhighlighted state the
        // drawable shows nothing.
        if (!Util.isRippleSupported()) {
            stateList.addState(intArrayOf(), ColorDrawable(menuItemBackgroundColor))
        }

        return stateList
    }

    fun createGameItemDrawable(selectable: Boolean): Drawable {

        if (gameItemBackgroundColor == 0) {
            gameItemBackgroundColor = ContextCompat.getColor(
                    SportsApp.instance,
                    if (Sports.isDarkTheme()) R.color.game_item_background_dark else R.color.white)
        }

        if (gameItemPressedColor == 0) {
            gameItemPressedColor = Settings.get.theme.colorWithAlpha(if (Sports.isDarkTheme()) 19 else 7)
        }

        if (gameItemSelectedColor == 0) {
            gameItemSelectedColor = Settings.get.theme.colorWithAlpha(if (Sports.isDarkTheme()) 19 else 7)
        }

        // A StateListDrawable uses the first matching state, so selected comes before the pressed
        // state and the empty catch-all state goes last.
        val stateList = StateListDrawable()
        if (selectable) {
            stateList.addState(intArrayOf(android.R.attr.state_selected), ColorDrawable(gameItemSelectedColor))
        }

        if (Util.isRippleSupported()) {
            // ripple effect
            stateList.addState(intArrayOf(),
                    RippleDrawable(
                            ColorStateList.valueOf(gameItemPressedColor),
                            ColorDrawable(gameItemBackgroundColor),
                            null))

        } else {
            // pressed and normal
            stateList.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(gameItemPressedColor))
            stateList.addState(intArrayOf(), ColorDrawable(gameItemBackgroundColor))
        }

        return stateList
    }
}
