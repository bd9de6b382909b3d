/*
 * Runs a PIN-guarded timed session as Compose state. beginSession checks a four-digit PIN, or
 * stores it the first time, and starts either an unlimited session or a countdown to a deadline.
 * refresh must be called repeatedly to recompute remainingSeconds, and it locks the session when
 * that reaches zero. verifyUnlock clears the lock and reopens setup, and only setup opened by
 * showSettings can be dismissed by cancelSettings.
 */
package com.eldevan.starsprout.ui

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.eldevan.starsprout.data.ProgressStore

class EntertainmentTimeController(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(ProgressStore.PREFERENCES_NAME, Context.MODE_PRIVATE)
    /**
     * Null before any session, during unlimited sessions and after expiry.
     */
    private var deadlineMillis: Long? = null

    var remainingSeconds by mutableIntStateOf(0)
        private set
    var unlimited by mutableStateOf(false)
        private set
    var locked by mutableStateOf(false)
        private set
    var setupVisible by mutableStateOf(false)
        private set
    var setupCancelable by mutableStateOf(false)
        private set

    val hasParentPin: Boolean
        get() = prefs.getString(PIN_KEY, null)?.length == 4

    val timeLabel: String
        get() = if (unlimited) "无限制" else "%02d:%02d:%02d".format(remainingSeconds / 3600, (remainingSeconds % 3600) / 60, remainingSeconds % 60).takeIf { remainingSeconds / 3600 > 0 } ?: "%02d:%02d".format(remainingSeconds / 60, remainingSeconds % 60)

    fun showInitialSetup() {
        setupCancelable = false
        setupVisible = true
    }

    fun showSettings() {
        setupCancelable = true
        setupVisible = true
    }

    fun cancelSettings() {
        // Initial setup cannot be dismissed, so a session must be started first.
        if (setupCancelable) setupVisible = false
    }

    fun beginSession(minutes: Int?, parentPin: String): String? {
        // Keeps only the first four digits, so "12-34" becomes 1234; fewer than four returns an
        // error message.
        val pin = parentPin.filter(Char::isDigit).take(4)
        if (pin.length != 4) return "请输入四位数字家长密码"
        val saved = prefs.getString(PIN_KEY, null)
        if (!saved.isNullOrEmpty() && saved != pin) return "家长密码不正确"
        if (saved.isNullOrEmpty()) prefs.edit().putString(PIN_KEY, pin).apply()
        locked = false
        setupVisible = false
        if (minutes == null) {
            unlimited = true
            remainingSeconds = 0
            deadlineMillis = null
        } else {
            // Clamps the duration, e.g. 5 becomes 10 minutes, 600 seconds.
            val effectiveMinutes = minutes.coerceIn(10, 120)
            unlimited = false
            remainingSeconds = effectiveMinutes * 60
            deadlineMillis = SystemClock.elapsedRealtime() + remainingSeconds * 1_000L
        }
        return null
    }

    fun refresh() {
        val deadline = deadlineMillis ?: return
        if (unlimited || locked) return
        // Rounds up, so 1500 ms left shows 2 seconds and zero comes only at the deadline.
        remainingSeconds = kotlin.math.ceil((deadline - SystemClock.elapsedRealtime()).coerceAtLeast(0L) / 1_000.0).toInt()
        if (remainingSeconds == 0) {
            deadlineMillis = null
            setupVisible = false
            locked = true
        }
    }

    fun verifyUnlock(parentPin: String): Boolean {
        // With no stored PIN, null never equals the filtered input, so unlock fails.
        val correct = prefs.getString(PIN_KEY, null) == parentPin.filter(Char::isDigit).take(4)
        if (!correct) return false
        locked = false
        // Reopens non-cancelable setup so a new session must be chosen.
        showInitialSetup()
        return true
    }

    private companion object {
        const val PIN_KEY = "parentTimePIN.v1"
    }
}
