/*
 * Debug logging gated by a constant flag. log writes to the error log under the "Diaries" tag.
 * logError prints the stack trace. debugEnabled is false, so both methods currently do nothing.
 */
package com.meldaro.diaries.helpers

import android.util.Log

object DebugLogger {
    val instance get() = this

    private val debugEnabled = false

    fun log(message: String?) {
        if (debugEnabled) {
            Log.e("Diaries", message ?: "Message is null")
        }
    }

    fun logError(ex: Throwable, message: String? = null) {
        if (debugEnabled) {
            if (message == null) {
                log(message)
            }
            ex.printStackTrace()
        }
    }
}
