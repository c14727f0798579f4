/*
 * An empty interface with an empty companion object, which extension functions can target.
 */
package com.pelrorex.schedules.library.utils

interface StartupInit {

    companion object
}
