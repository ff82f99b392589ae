/*
 * Shows a bottom sheet with cloud, local and pick-a-file restore rows. Each tap opens a
 * confirmation dialog, and only on Yes does it call the matching method on the BackupFragment
 * found by its class-name tag and dismiss the sheet. Subclasses reuse the layout and dialog by
 * overriding initContentView and getDialogMessage.
 */
package com.meldaro.diaries.backup.ui

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.avatarpicker.BaseBottomSheetDialog

open class BackupRestoreFragment : BaseBottomSheetDialog() {


    override fun initContentView(view: View) {
        val backupFragment = fragmentManager!!.findFragmentByTag(BackupFragment::class.java.name) as BackupFragment

        view.findViewById<LinearLayout>(com.meldaro.diaries.R.id.backup_restore_cloud).setOnClickListener {
            showConfirmDialog {
                backupFragment.restoreFromCloud()
                dismiss()
            }
        }
        view.findViewById<LinearLayout>(com.meldaro.diaries.R.id.backup_restore_local).setOnClickListener {
            showConfirmDialog {
                backupFragment.restoreFromLocal()
                dismiss()
            }
        }
        view.findViewById<LinearLayout>(com.meldaro.diaries.R.id.backup_restore_select).setOnClickListener {
            showConfirmDialog {
                backupFragment.restoreFromFile()
                dismiss()
            }
        }

    }

    override fun getLayoutResId() = R.layout.bottom_sheet_backup

    override fun clearCache() {}

    /**
     * This is read each time the dialog is built, so an override changes only the message while
     * the title stays the import title.
     */
    protected open fun getDialogMessage(): Int = R.string.backup_import_dialog_message

    /**
     * Cancel has no listener, so it only closes the dialog and leaves the sheet open.
     */
    protected fun showConfirmDialog(function: () -> Unit) {
        activity!!
            .let { AlertDialog.Builder(it, R.style.AppTheme_Dialog) }
            .setTitle(R.string.backup_import_dialog_title)
            .setMessage(getDialogMessage())
            .setNegativeButton(R.string.dialog_button_cancel, null)
            .setPositiveButton(R.string.dialog_button_yes) { _, _ -> function() }
            .show()
    }
}
