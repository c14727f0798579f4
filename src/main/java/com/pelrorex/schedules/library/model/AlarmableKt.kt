/*
 * Adds two lookups to any Alarmable: its stored Alarm, and whether its id is in the Sports alarm
 * set.
 */
@file:JvmName("AlarmableKt")

package com.pelrorex.schedules.library.model

import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.peristence.AlarmDataSource

val Alarmable.alarm: Alarm?
    get() = AlarmDataSource.getAlarm(this.alarmId)

val Alarmable.hasAlarm: Boolean
    get() = Sports.containsAlarm(this.alarmId)
