/*
 * The outcomes a sync can report, with an invalid database kept apart from other failures.
 */
package com.meldaro.diaries.backup.core.model

enum class SyncResult {
    Success,
    InvalidDB,
    Failed
}
