package com.meldaro.diaries.listeners

/**
 * Simple interface to enable flagged state
 * for some class.
 */
interface FlaggedCheck {
    /**
     * True when the implementing object is in its flagged state.
     */
    fun isActive(): Boolean
}
