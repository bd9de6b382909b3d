/*
 * Wraps one ordered list of Ints as a route; equality compares the list contents.
 */
package com.eldevan.starsprout.ui.games

internal data class TrackingRoute(val path: List<Int>)
