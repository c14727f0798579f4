/*
 * A labelled option value with a mutable selected flag; the secondary constructor resolves a
 * string resource id through Util.
 */
package com.pelrorex.schedules.library.ui

import com.pelrorex.schedules.library.utils.Util

data class SelectItem(
    val label: String,
    val value: String,
    var selected: Boolean
) {
    constructor(label: Int, value: String, sel: Boolean)
            : this(Util.getString(label), value, sel)
}
