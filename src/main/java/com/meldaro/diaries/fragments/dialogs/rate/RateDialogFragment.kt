/*
 * Builds the rate prompt as a themed AlertDialog with a message and two buttons. The negative
 * button has no click handler, so it only dismisses the dialog. The positive button passes the
 * hosting activity to NetworkUtils.openStorePage.
 */
package com.meldaro.diaries.fragments.dialogs.rate

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.meldaro.diaries.habitstracker.R
import com.meldaro.library.utils.NetworkUtils

/**
 * Asks the user to rate the app; yes opens its store page.
 */
class RateDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Read once here so the click lambda can use it when it runs later, after onCreateDialog
        // has returned.
        val activity = requireActivity()
        return AlertDialog.Builder(activity, R.style.AppTheme_Dialog)
                .setMessage(R.string.dialog_rate_app_message)
                .setNegativeButton(R.string.dialog_button_no, null)
                .setPositiveButton(R.string.dialog_button_yes) { _, _ -> NetworkUtils.openStorePage(activity) }
                .create()
    }
}
