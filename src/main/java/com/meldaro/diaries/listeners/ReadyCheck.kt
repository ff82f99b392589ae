/*
 * Single yes-or-no query through which an implementer reports readiness.
 */
package com.meldaro.diaries.listeners

interface ReadyCheck {
    fun isReady(): Boolean
}
