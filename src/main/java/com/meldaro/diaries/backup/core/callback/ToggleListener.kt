package com.meldaro.diaries.backup.core.callback

/**
 * Notified when the user changes sync or Wi-Fi-only settings.
 */
interface ToggleListener {

    fun onSyncToggled(enabled: Boolean)

    fun onWifiOnlyToggled(enabled: Boolean)
}
