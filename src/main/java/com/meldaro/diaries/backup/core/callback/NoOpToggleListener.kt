package com.meldaro.diaries.backup.core.callback

/**
 * Empty implementation so listeners can override only the event they need.
 */
open class NoOpToggleListener : ToggleListener {

    override fun onSyncToggled(enabled: Boolean) {}

    override fun onWifiOnlyToggled(enabled: Boolean) {}
}
