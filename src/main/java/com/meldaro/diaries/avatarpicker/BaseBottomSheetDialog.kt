/*
 * Gives bottom sheet dialogs a shared setup; subclasses supply a layout id and fill in its views.
 * In setupDialog it sets the window flags, inflates the layout and calls initContentView before
 * setting it as the content. It then hooks the sheet behaviour so that hiding the sheet dismisses
 * the fragment, and posts a step that expands the sheet. clearCache runs in onDestroyView.
 */
package com.meldaro.diaries.avatarpicker

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.meldaro.diaries.habitstracker.R

abstract class BaseBottomSheetDialog : BottomSheetDialogFragment() {

    abstract fun getLayoutResId(): Int

    abstract fun initContentView(root: View)

    abstract fun clearCache()

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val window = dialog.window
        if (window != null) {
            // Keep the screen on and show the sheet over the lock screen
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }
        val root = LayoutInflater.from(context).inflate(getLayoutResId(), null)
        initContentView(root)
        dialog.setContentView(root)
        // The parent exists only once the content is set, so this must come after setContentView;
        // the casts expect a View parent with CoordinatorLayout params.
        val params = (root.parent as View).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior
        if (behavior is BottomSheetBehavior<*>) {
            behavior.setBottomSheetCallback(object : HiddenStateCallback() {
                override fun onHidden() {
                    dismiss()
                }
            })
            // Posting delays the expand until the root's queued work runs after setup, instead of
            // setting the state while the dialog is still being built.
            root.post(ExpandSheetRunnable(behavior))
        }

        window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    private class ExpandSheetRunnable(private val behavior: BottomSheetBehavior<*>) : Runnable {
        override fun run() {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

}
