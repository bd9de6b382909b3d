/*
 * Exposes cancelSettings of one EntertainmentTimeController as a no-argument Function0 whose
 * receiver is fixed at construction.
 */
package com.eldevan.starsprout.ui

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to EntertainmentTimeController.cancelSettings().
private class CancelSettingsReference(receiver: Any?) :
    FunctionReferenceImpl(
        0,
        receiver,
        EntertainmentTimeController::class.java,
        "cancelSettings",
        "cancelSettings()V",
        0
    ),
    Function0<Any?> {
    /**
     * Casts the bound receiver; any other receiver type throws ClassCastException.
     */
    override fun invoke() {
        (receiver as EntertainmentTimeController).cancelSettings()
    }
}
