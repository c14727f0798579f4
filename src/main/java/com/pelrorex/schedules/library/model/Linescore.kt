/*
 * Declares Linescore as an empty class with no properties.
 */
package com.pelrorex.schedules.library.model

class Linescore
