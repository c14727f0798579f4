/*
 * One linescore column read from JSON with short keys, all of them optional; rowType marks a
 * column as a label or bold.
 */
package com.pelrorex.schedules.library.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LinescoreColumn(
	@Json(name = "l") val label: String? = null,
	@Json(name = "v") val values: HomeAwayValues? = null,
	@Json(name = "rt") val rowType: String? = null
) {

	/**
	 * A null or unknown rowType makes both isLabel and isBold false.
	 */
	fun isLabel() = rowType == ROW_TYPE_LABEL
	fun isBold() = rowType == ROW_TYPE_BOLD


	companion object {
		private const val ROW_TYPE_LABEL = "l"
		private const val ROW_TYPE_BOLD = "s"
	}
}
