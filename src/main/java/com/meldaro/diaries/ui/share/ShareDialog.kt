/*
 * Shows a share prompt. initViews puts a share icon at the button's end and fills the text with
 * the current year, and a click dismisses the dialog and then starts the app-share flow.
 * onCreateDialog removes the title bar and makes the window transparent before the dialog is
 * shown, and the base class sets transparency again on each resume.
 */
package com.meldaro.diaries.ui.share

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.meldaro.diaries.fragments.share.ShareFragment
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DiaryUtils

class ShareDialog : BaseDialogFragment() {

    override fun initViews(contentView: View) {
        // Throws if the fragment is not attached when the views are set up.
        context!!.let {
            // View ids come from com.meldaro.diaries.R, while the drawable, string and layout come
            // from the habitstracker R.
            val shareButton: Button = contentView.findViewById(com.meldaro.diaries.R.id.dialog_share_button)
            // The icon goes in the end (right) slot at its intrinsic size, and the other three
            // slots stay empty.
            shareButton.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(it, R.drawable.menu_share), null)
            val text: TextView = contentView.findViewById(com.meldaro.diaries.R.id.dialog_share_text)
            // The current year fills the string's format argument.
            text.text = getString(R.string.share_dialog, DiaryUtils.getCurrentYear())
            contentView.findViewById<Button>(com.meldaro.diaries.R.id.dialog_share_button).setOnClickListener {
                dismiss()
                // The context is read again at click time and throws if the fragment was detached
                // by then.
                ShareFragment.shareApp(context!!)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_share

    override fun clearViews() {
        viewCache?.clear()
    }

    private var viewCache: HashMap<Int, View>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Window features must be requested before content is set, which is why this happens here
        // while the dialog is being created.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        // transparent window background
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
