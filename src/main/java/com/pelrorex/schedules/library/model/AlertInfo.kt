/*
 * Shows a dialog built from an optional title, message, button label and button link. The ids of
 * alerts already shown are stored in preferences as a comma-joined list, so an alert with an id
 * appears only once. An alert without an id is shown on every call and never recorded.
 */
package com.pelrorex.schedules.library.model

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.pelrorex.schedules.library.peristence.Store
import com.pelrorex.scores.football.schedule.chicago.bears.R
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AlertInfo(
    val id: String? = null,
    val title: String? = null,
    val msg: String? = null,
    val button: String? = null,
    val buttonUrl: String? = null,
    val cancelButton: Boolean? = false
) {

    fun show(context: Context) {
        val shownAlerts = Store.prefs.getString(Store.AlertsShown.name, null)
            ?.split(",") ?: emptyList()
        // A null id never matches a stored entry, so alerts without an id always pass this check.
        if (shownAlerts.contains(id)) {
            return
        }

        val builder = AlertDialog.Builder(context, R.style.AlertDialog)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(button ?: "OK") { _, _ ->
                buttonUrl?.let {
                    // Tapping the positive button opens buttonUrl with an ACTION_VIEW intent. With
                    // no URL, the tap only closes the dialog.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                }
            }

        if (cancelButton == true) {
            builder.setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
        }
        builder.show()

        if (id != null) {
            // The id is added to the list read at the start and saved asynchronously with apply().
            val list = shownAlerts.toMutableList()
            list.add(id)

            Store.createEditor().putString(Store.AlertsShown.name, list.joinToString(",")).apply()
        }
    }
}
