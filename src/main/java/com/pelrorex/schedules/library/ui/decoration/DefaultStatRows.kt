package com.pelrorex.schedules.library.ui.decoration

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/**
 * The theme's list divider between stat rows.
 */
class DefaultStatRows(context: Context) : DividerItemDecoration(context, VERTICAL)
