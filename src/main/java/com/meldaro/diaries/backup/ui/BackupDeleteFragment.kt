/*
 * Turns the restore bottom sheet into a delete sheet by keeping its layout, confirmation dialog
 * and cloud/local rows, swapping the title and dialog message, and sending each confirmed tap to
 * the matching delete call on the BackupFragment found by tag.
 */
package com.meldaro.diaries.backup.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.meldaro.diaries.habitstracker.R

class BackupDeleteFragment : BackupRestoreFragment() {
    override fun getDialogMessage(): Int {
        return R.string.backup_delete_dialog_message
    }

    override fun initContentView(view: View) {
        view.findViewById<TextView>(com.meldaro.diaries.R.id.backup_title).setText(R.string.backup_delete)

        // Needs a BackupFragment added under its class name in the same fragment manager; if there
        // is none, the !! or the cast throws when the sheet opens.
        val backupFragment = fragmentManager!!.findFragmentByTag(BackupFragment::class.java.name) as BackupFragment

        view.findViewById<LinearLayout>(com.meldaro.diaries.R.id.backup_restore_cloud).setOnClickListener {
            showConfirmDialog {
                backupFragment.deleteCloudBackup()
                dismiss()
            }
        }

        view.findViewById<LinearLayout>(com.meldaro.diaries.R.id.backup_restore_local).setOnClickListener {
            showConfirmDialog {
                backupFragment.deleteLocalBackup()
                dismiss()
            }
        }

        // The restore layout is reused; picking a file makes no sense when deleting
        val selectButton = view.findViewById<LinearLayout>(com.meldaro.diaries.R.id.backup_restore_select)
        selectButton.visibility = View.GONE
    }
}
