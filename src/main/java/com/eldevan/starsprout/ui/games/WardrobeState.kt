/*
 * Holds five wardrobe choices as Compose state, loaded from private preferences at construction;
 * edits stay in memory until save persists them.
 */
package com.eldevan.starsprout.ui.games

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class WardrobeState(context: Context) {

    private val prefs = context.getSharedPreferences("magic_wardrobe", Context.MODE_PRIVATE)

    /**
     * Absent keys fall back to each list's first entry; hat and pet accessory default to empty.
     */
    var hair by mutableStateOf(prefs.getString("hair", wardrobeHair.first()) ?: wardrobeHair.first())
    var hat by mutableStateOf(prefs.getString("hat", "") ?: "")
    var outfit by mutableStateOf(prefs.getString("outfit", wardrobeOutfits.first()) ?: wardrobeOutfits.first())
    var pet by mutableStateOf(prefs.getString("pet", wardrobePets.first()) ?: wardrobePets.first())
    var petAccessory by mutableStateOf(prefs.getString("pet_accessory", "") ?: "")

    /**
     * Writes all five keys in one edit; apply persists asynchronously without blocking.
     */
    fun save() {
        prefs.edit()
            .putString("hair", hair)
            .putString("hat", hat)
            .putString("outfit", outfit)
            .putString("pet", pet)
            .putString("pet_accessory", petAccessory)
            .apply()
    }
}
