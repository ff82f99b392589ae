/*
 * Narrows a bottom sheet callback to a single event: onHidden runs only when the state becomes
 * STATE_HIDDEN, and slide updates are ignored.
 */
package com.meldaro.diaries.avatarpicker

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

abstract class HiddenStateCallback : BottomSheetBehavior.BottomSheetCallback() {
    abstract fun onHidden()
    override fun onStateChanged(v: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            onHidden()
        }
    }

    override fun onSlide(v: View, slideOffset: Float) {}
}
