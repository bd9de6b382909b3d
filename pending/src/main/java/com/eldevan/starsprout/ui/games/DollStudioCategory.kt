package com.eldevan.starsprout.ui.games

/**
 * As a data class, equality compares key, label and icon together, not key alone.
 */
private data class DollStudioCategory(val key: String, val label: String, val icon: String)
