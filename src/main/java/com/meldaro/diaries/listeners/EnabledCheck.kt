package com.meldaro.diaries.listeners

/**
 * Simple interface to enable/disable
 * classes per your app logic.
 */
interface EnabledCheck {
    /**
     * True when the implementer should take part in app logic.
     */
    fun isEnabled(): Boolean
}
