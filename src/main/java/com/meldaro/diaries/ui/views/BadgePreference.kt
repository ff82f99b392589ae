/*
 * Preference that can draw a badge over its icon. setBadgeEnabled(true) arms the badge, which is
 * created on the next view bind, and hideBadge disarms it and hides any badge already created.
 */
package com.meldaro.diaries.ui.views

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.res.TypedArrayUtils
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.habitstracker.R

import q.rorbin.badgeview.Badge

class BadgePreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                defStyleAttr: Int = TypedArrayUtils.getAttr(context, R.attr.preferenceStyle, android.R.attr.preferenceStyle), defStyleRes: Int = 0)
    : Preference(context, attrs, defStyleAttr, defStyleRes) {

    private var badgeView: Badge? = null
    /**
     * Read only in onBindViewHolder, so a change shows up only when the preference is bound again.
     */
    private var badgeEnabled: Boolean = false

    fun setBadgeEnabled(enabled: Boolean) {
        this.badgeEnabled = enabled
    }

    fun hideBadge() {
        badgeEnabled = false
        badgeView?.hide(false)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)

        if (badgeEnabled) {
            // Runs on every bind while enabled, so a recycled row gets a new badge and badgeView
            // holds the latest one. Nothing happens if the row has no icon view.
            holder?.findViewById(android.R.id.icon)?.let { icon ->
                context.resources.getDimensionPixelSize(R.dimen.common_margin_6).let {
                    icon.setPadding(0, it, it, 0)
                }
                badgeView = ViewUtils.createBadge(icon)
            }
        }
    }
}
