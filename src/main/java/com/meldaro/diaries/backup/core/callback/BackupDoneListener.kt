package com.meldaro.diaries.backup.core.callback

/**
 * Notified when the local or the cloud part of a backup ends.
 */
interface BackupDoneListener {

    /**
     * The two parts report separately, each with its own success flag.
     */
    fun onCloudBackupDone(success: Boolean)

    fun onLocalBackupDone(success: Boolean)
}
