/*
 * Screen offering the pro version. setupViews wires the buy button to the host activity, which
 * must implement BillingListener, tints the button, and fills an HTML feature list built by
 * getFeatures. The options menu callback hides the add items.
 */
package com.meldaro.diaries.purchase

import android.text.Html
import android.view.Menu
import android.view.MenuInflater
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.billing.BillingListener
import com.meldaro.diaries.ui.base.BaseFragment

class PurchaseFragment : BaseFragment() {

    /**
     * Builds one HTML line per pro feature, each with a bullet in the accent colour. The colour
     * int becomes hex, and substring(2) drops the alpha pair, so "ff336699" becomes "336699".
     */
    private fun getFeatures(): String {
        val features = resources.getStringArray(R.array.pro_features)

        val featuresStringBuilder = StringBuilder()

        for ((index, item) in features.withIndex()) {
            // bullet coloured with the accent colour, alpha part of the hex value dropped
            val formattedListItem = String.format(
                "<font color=\"#%s\">&#8226;</font>&emsp;%s",
                Integer.toHexString(ContextCompat.getColor(context!!, R.color.purchase_accent_color)).substring(
                    2
                ),
                item
            )

            featuresStringBuilder.append(formattedListItem)

            // Adds a line break only between items, so the list ends without a trailing break.
            if (index != features.size - 1) {
                featuresStringBuilder.append("<br>")
            }
        }

        return featuresStringBuilder.toString()
    }

    override fun setupViews() {
        setHasOptionsMenu(true)

        // The cast fails unless the host activity implements BillingListener.
        requireView().findViewById<Button>(R.id.purchase_buy_button).setOnClickListener {
            (activity as BillingListener).showMessage("pro_version")
        }

        val button = requireView().findViewById<Button>(R.id.purchase_buy_button)
        ViewUtils.tintDrawable(button.background, ContextCompat.getColor(context!!, R.color.colorAccent))

        // Html.fromHtml turns the font tags and character entities into styled text.
        requireView().findViewById<TextView>(R.id.purchase_features).text =
            Html.fromHtml(getFeatures())
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The safe calls skip items that are not in the current menu.
        menu.findItem(R.id.edit_add)?.isVisible = false
        menu.findItem(R.id.edit_add_profile)?.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun getLayoutId() = R.layout.fragment_purchase

    override fun getTitle() = R.string.navigation_menu_purchase

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
