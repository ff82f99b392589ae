/*
 * Provides a dialog fragment base that inflates the subclass layout and makes the window
 * background transparent on every resume. It also frames the view's life with initViews after
 * creation and clearViews after destruction.
 */
package com.meldaro.diaries.ui.share

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

abstract class BaseDialogFragment : DialogFragment() {

    abstract fun getLayoutId(): Int
    abstract fun initViews(view: View)
    abstract fun clearViews()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with the fragment's own context instead of the supplied inflater.
        val localInflater = LayoutInflater.from(context)
        // The !! makes a null inflation result throw here instead of returning a null view.
        return localInflater.inflate(getLayoutId(), container, false)!!
    }

    override fun onResume() {
        super.onResume()
        // transparent window background
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews(view)
    }

    /**
     * clearViews runs after the superclass has destroyed the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
