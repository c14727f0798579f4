/*
 * Callback that receives the ToggleView segment a user tapped in a ToggleLayout.
 */
package com.pelrorex.schedules.library.ui.views

import com.pelrorex.schedules.library.ui.ToggleView

interface ToggleListener {
    fun onToggle(view: ToggleView)
}
