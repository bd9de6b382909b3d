/*
 * Holds one purchasable decoration: identifier, display name, emoji and integer price.
 */
package com.eldevan.starsprout.ui

private data class Decoration(val id: String, val name: String, val emoji: String, val price: Int)
