package com.pelrorex.schedules.library.extensions

import org.joda.time.DateTime
import org.joda.time.LocalDate

object DateUtils {

    /**
     * Section header for a day: "Today", "Tomorrow", else e.g. "Sunday, October 6".
     */
    fun headerText(date: LocalDate): String = when (date) {
        // Compared with today in the default time zone, read anew on each call.
        LocalDate.now() -> "Today"
        LocalDate.now().plusDays(1) -> "Tomorrow"
        else -> date.toString("EEEE, MMMM d")
    }

    /**
     * E.g. "Sun 10/6 7:20 PM".
     */
    fun formatDateTime(dateTime: DateTime): String = "${dateTime.formatDate()} ${dateTime.formatTime()}"
}

/**
 * Short day and date, e.g. "Sun 10/6".
 */
fun DateTime.formatDate(): String = toString("EEE M/d")

/**
 * Time of day, e.g. "7:20 PM".
 */
fun DateTime.formatTime(): String = toString("h:mm a")

/**
 * The DateTime's date is taken in its own zone, while today is taken in the default zone.
 */
fun DateTime.isToday(): Boolean = toLocalDate() == LocalDate.now()
