/*
 * Pairs an emoji with a name; equality compares both fields.
 */
package com.eldevan.starsprout.ui.games

data class SceneObject(val emoji: String, val name: String)
