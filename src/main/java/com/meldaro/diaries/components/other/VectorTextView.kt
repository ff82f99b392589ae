/*
 * A text view that reads start, top, end and bottom drawables from its VectorTextView styled
 * attributes and sets them as compound drawables with their intrinsic bounds. Both constructors
 * call applyAttributes. On API 21 and above the drawables come straight from the typed array.
 * Older versions resolve resource ids through AppCompatResources, so vector drawables can still be
 * loaded.
 */
package com.meldaro.diaries.components.other

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import com.meldaro.diaries.R

class VectorTextView : AppCompatTextView {

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        applyAttributes(context, attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        applyAttributes(context, attributeSet)
    }

    private fun applyAttributes(context: Context, attributeSet: AttributeSet?) {
        // Without an AttributeSet nothing is read and the view keeps its default drawables.
        if (attributeSet != null) {
            val array = context.obtainStyledAttributes(attributeSet, R.styleable.VectorTextView)

            val start: Drawable?
            val top: Drawable?
            val end: Drawable?
            val bottom: Drawable?

            if (Build.VERSION.SDK_INT >= 21) {
                // Indices are positions in the VectorTextView styleable: 1 start, 3 top, 2 end, 0
                // bottom. They must match that styleable's attribute order.
                start = array.getDrawable(1)
                top = array.getDrawable(3)
                end = array.getDrawable(2)
                bottom = array.getDrawable(0)
            } else {
                // < API 21
                val startId = array.getResourceId(1, -1)
                // -1 marks a missing attribute, and each missing id yields a null drawable, which
                // leaves that side empty.
                val topId = array.getResourceId(3, -1)
                val endId = array.getResourceId(2, -1)
                val bottomId = array.getResourceId(0, -1)

                start = if (startId != -1) AppCompatResources.getDrawable(context, startId) else null
                top = if (topId != -1) AppCompatResources.getDrawable(context, topId) else null
                end = if (endId != -1) AppCompatResources.getDrawable(context, endId) else null
                bottom = if (bottomId != -1) AppCompatResources.getDrawable(context, bottomId) else null
            }

            // This setter takes left, top, right, bottom, so start is placed on the left and end
            // on the right whatever the layout direction.
            this.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom)

            // Recycle only after every drawable is read; the typed array must not be used
            // afterwards.
            array.recycle()
        }
    }
}
