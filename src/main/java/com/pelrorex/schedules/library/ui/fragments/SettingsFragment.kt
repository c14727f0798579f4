/*
 * Reads Settings.get once and sets each switch from a Boolean property through a property
 * reference. A change writes the property, saves Settings, logs analytics, then runs the switch's
 * optional extra action. Keep screen on flags the current window at once, and dark theme restarts
 * MainActivity. The theme is picked in a dialog listing every Theme with the current one checked,
 * saved the same way, and followed by a restart.
 */
package com.pelrorex.schedules.library.ui.fragments

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.model.Theme
import com.pelrorex.schedules.library.ui.SelectItem
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.scores.football.schedule.chicago.bears.R
import kotlin.reflect.KMutableProperty0

/**
 * The app settings; each change is saved at once. Theme colour and dark mode restart MainActivity
 * back into this screen, since colours are read when views are created.
 */
class SettingsFragment : BaseFragment() {

    override val layoutResId: Int = R.layout.fragment_settings

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The switches write to this object; chooseTheme reads Settings.get again when it runs.
        val settings = Settings.get

        view.findViewById<TextView>(ViewIds.themeView).apply {
            // Shown once at bind; after a theme choice, the restart recreates this view with the
            // new label.
            text = getString(R.string.settings_theme, settings.theme.label)
            setOnClickListener { chooseTheme() }
        }
        bindSwitch(view, ViewIds.darkThemeSwitch, settings::darkTheme, "Dark Theme") { mainActivity()?.restartWithSettings() }
        bindSwitch(view, ViewIds.keepScreenOnSwitch, settings::keepScreenOn, "Keep Screen On") { on ->
            val flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            // Applies the flag to the current window at once, without waiting for a restart.
            if (on) activity?.window?.addFlags(flag) else activity?.window?.clearFlags(flag)
        }
        bindSwitch(view, ViewIds.logosSwitch, settings::showLogos, "Team Logos")
        bindSwitch(view, ViewIds.longNamesSwitch, settings::showLongTeamNames, "Long Team Names")
        bindSwitch(view, ViewIds.oddsSwitch, settings::showOdds, "Odds")
        bindSwitch(view, ViewIds.tvSwitch, settings::showTvInGameList, "TV In Game List")
        bindSwitch(view, ViewIds.radioSwitch, settings::showRadioInGameList, "Radio In Game List")
        bindSwitch(view, ViewIds.hideScoresSwitch, settings::hideTodayScores, "Hide Today Scores")
    }

    override fun onResume() {
        super.onResume()
        mainActivity()?.setTitleFromResource(R.string.drawer_settings)
    }

    private fun bindSwitch(view: View, id: Int, setting: KMutableProperty0<Boolean>, name: String, onChange: (Boolean) -> Unit = {}) {
        view.findViewById<SwitchCompat>(id).apply {
            // isChecked is set before the listener, so showing the stored value neither saves nor
            // logs.
            isChecked = setting.get()
            setOnCheckedChangeListener { _, on ->
                setting.set(on)
                // Saved before onChange, so a restart triggered by onChange reads the new value.
                Settings.save()
                AnalyticsTracker.logSettingToggle(name, on)
                onChange(on)
            }
        }
    }

    private fun chooseTheme() {
        val items = Theme.values().map { SelectItem(it.label, it.name, it == Settings.get.theme) }
        // Each item keeps the enum name as its value, turned back by valueOf below. If no theme
        // matches, indexOfFirst gives -1 and the dialog opens with nothing checked.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.settings_theme_title)
            .setSingleChoiceItems(items.map { it.label }.toTypedArray(), items.indexOfFirst { it.selected }) { dialog, which ->
                dialog.dismiss()
                Settings.get.theme = Theme.valueOf(items[which].value)
                Settings.save()
                AnalyticsTracker.logSetting("Theme", items[which].value)
                // Runs after saving, so MainActivity restarts with the chosen theme.
                mainActivity()?.restartWithSettings()
            }
            .show()
    }
}
