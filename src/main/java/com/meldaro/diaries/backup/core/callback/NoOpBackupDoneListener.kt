/*
 * Gives both backup-end callbacks empty bodies, so subclasses override only one.
 */
package com.meldaro.diaries.backup.core.callback

open class NoOpBackupDoneListener : BackupDoneListener {

    override fun onCloudBackupDone(success: Boolean) {}

    override fun onLocalBackupDone(success: Boolean) {}
}
