/*
 * Declares the string id used as the key for storing an alarm and for checking whether one exists.
 */
package com.pelrorex.schedules.library.model

interface Alarmable {
    val alarmId: String
}
