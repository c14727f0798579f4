/*
 * Pairs a mutable integer percent with a mutable list of ad strings.
 */
package com.pelrorex.schedules.library.model

class AdWaterfall(var percent: Int = 0, var ads: MutableList<String> = mutableListOf())
