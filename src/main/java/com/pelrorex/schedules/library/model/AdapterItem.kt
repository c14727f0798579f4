/*
 * Declares an empty marker interface that other types can implement.
 */
package com.pelrorex.schedules.library.model

interface AdapterItem
