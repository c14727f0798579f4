/*
 * Adds no members to AbstractRecordsResponse; the annotation asks Moshi codegen for its adapter.
 */
package com.pelrorex.schedules.library.network.responses

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RecordsResponse : AbstractRecordsResponse()
