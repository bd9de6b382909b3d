/*
 * Pairs a category key with the label and icon shown for it.
 */
package com.eldevan.starsprout.ui.games

internal data class DollStudioCategory(val key: String, val label: String, val icon: String)
