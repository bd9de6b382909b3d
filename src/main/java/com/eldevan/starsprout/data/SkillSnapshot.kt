/*
 * Holds one skill's computed value and session count for display.
 */
package com.eldevan.starsprout.data

data class SkillSnapshot(val key: String, val name: String, val emoji: String, val value: Float, val sessions: Int)
