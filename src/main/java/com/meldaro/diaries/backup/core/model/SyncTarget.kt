/*
 * Chooses where a sync applies: local storage, the cloud, or both targets.
 */
package com.meldaro.diaries.backup.core.model

enum class SyncTarget {
    Local,
    Cloud,
    Both
}
