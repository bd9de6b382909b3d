/*
 * Describes one picture level: a title, its artwork and the hotspots to find.
 */
package com.eldevan.starsprout.ui.games

private data class PictureSpotLevel(
    val title: String,
    val artwork: String,
    val hotspots: List<DifferenceHotspot>,
)
