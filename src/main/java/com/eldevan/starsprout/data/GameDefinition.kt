/*
 * One catalog entry, as parsed from game_catalog.json by GameCatalog.load.
 */
package com.eldevan.starsprout.data

data class GameDefinition(
    val id: String,
    val title: String,
    val subtitle: String,
    val category: GameCategory,
    val icon: String,
    val minutes: Int,
    val available: Boolean,
    val skills: List<String>,
)
