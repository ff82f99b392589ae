/*
 * Receives the date and size of a newly created backup; either value may be null.
 */
package com.meldaro.diaries.backup.core.callback

import java.util.Date

interface BackupListener {

    fun onBackupCreated(backupDate: Date?, backupSize: String?)
}
