/*
 * Offers a camera-or-gallery choice: each row reports a fixed code through
 * listener.onPositionChanged and then closes the sheet. Callers tell the two choices apart by
 * comparing the value with cameraCode and galleryCode.
 */
package com.meldaro.diaries.avatarpicker

import android.view.View
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import com.meldaro.diaries.listeners.PositionCallback
import com.meldaro.diaries.habitstracker.R

class PhotoPickerBottomSheet : BaseBottomSheetDialog() {

    companion object {
        /**
         * These are private to the companion and nothing here reassigns them, so cameraCode is 1
         * and galleryCode is 2.
         */
        private var cameraRequestCode = 1
        private var galleryRequestCode = 2
        val cameraCode get() = cameraRequestCode
        val galleryCode get() = galleryRequestCode
    }

    /**
     * While null, a tap only closes the sheet and the choice is lost.
     */
    var listener: PositionCallback? = null

    override fun initContentView(view: View) {
        view.findViewById<LinearLayout>(R.id.bottom_sheet_photo_picker_camera).setOnClickListener {
            // The listener is notified before dismissAllowingStateLoss() runs, so the choice is delivered even if dismissAllowingStateLoss()
            // closes the sheet.
            listener?.onPositionChanged(cameraCode)
            dismissAllowingStateLoss()
        }
        view.findViewById<LinearLayout>(R.id.bottom_sheet_photo_picker_gallery).setOnClickListener {
            listener?.onPositionChanged(galleryCode)
            dismissAllowingStateLoss()
        }
    }

    private var cachedViews: HashMap<Any, Any>? = null

    override fun clearCache() {
        cachedViews?.clear()
    }

    @LayoutRes
    override fun getLayoutResId(): Int = R.layout.bottom_sheet_photo_picker

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
