/*
 * Defines six fixed enum constants, named in lowercase camel case, as filter kinds.
 */
package com.pelrorex.schedules.library.model

enum class GameFilterType {
    conference,
    division,
    team,
    collegeDivision,
    rankings,
    favorites
}
