/*
 * Exposes one switch, fixed at false, so isEnabled always returns false.
 */
package com.meldaro.diaries.config

object FeatureFlags {
    private val enabled = false

    fun isEnabled() = enabled
}
