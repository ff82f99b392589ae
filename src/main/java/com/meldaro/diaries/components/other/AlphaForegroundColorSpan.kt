/*
 * A foreground colour span whose alpha can be changed after it is created. updateDrawState paints
 * the text in the span's red, green and blue with the stored alpha, and writeToParcel appends that
 * alpha after the parent's data.
 */
package com.meldaro.diaries.components.other

import android.graphics.Color
import android.os.Parcel
import android.text.TextPaint
import android.text.style.ForegroundColorSpan

/**
 * The Long colour is narrowed to Int, keeping its low 32 bits, so a Long literal such as
 * 0xFF336699 becomes the ARGB int.
 */
class AlphaForegroundColorSpan(mForegroundColor: Long) : ForegroundColorSpan(mForegroundColor.toInt()) {

    /**
     * Starts at 0, so the text draws fully transparent until setAlpha is called.
     */
    private var alpha: Float = 0f

    /**
     * Scales alpha to 0–255 and truncates, e.g. 0.5 gives 127.
     */
    private fun computeColor(): Int {
        return Color.argb(
            (alpha * 255).toInt(),
            Color.red(foregroundColor),
            Color.green(foregroundColor),
            Color.blue(foregroundColor))
    }

    fun getAlpha(): Float {
        return alpha
    }

    fun setAlpha(alpha: Float) {
        this.alpha = alpha
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeFloat(alpha)
    }

    override fun updateDrawState(tp: TextPaint) {
        tp.color = computeColor()
    }
}
