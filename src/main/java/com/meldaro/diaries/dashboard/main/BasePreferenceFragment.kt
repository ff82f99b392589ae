/*
 * Builds a navigation menu from a preferences XML resource and turns each entry into an action:
 * starting a purchase, opening a news web page, or asking MainActivity to show another fragment.
 * Every click listener casts the host activity to MainActivity, so this fragment only works inside
 * that activity. When attached, it sets the activity title from getTitle(). When its view is
 * created, it restyles the list and asks the activity for a collapsed toolbar with a back arrow.
 */
package com.meldaro.diaries.dashboard.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceGroup
import androidx.recyclerview.widget.RecyclerView
import com.takisoft.fix.support.v7.preference.PreferenceFragmentCompat
import com.meldaro.diaries.listeners.ReadyCheck
import com.meldaro.diaries.listeners.TitleResProvider
import com.meldaro.diaries.analytics.Analytics
import com.meldaro.diaries.calendar.CalendarFragment
import com.meldaro.diaries.history.filter.HistoryFilterFragment
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.DebugLogger
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.fragments.share.AboutFragment
import com.meldaro.diaries.fragments.share.CategoriesFragment
import com.meldaro.diaries.fragments.share.FeedbackFragment
import com.meldaro.diaries.fragments.share.ProfilesFragment
import com.meldaro.diaries.fragments.share.SettingsFragment
import com.meldaro.diaries.fragments.share.ShareFragment
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.views.BadgePreference

open class BasePreferenceFragment : PreferenceFragmentCompat(), TitleResProvider, ReadyCheck {

    private var viewCache: HashMap<Int, View>? = null

    override fun onCreatePreferencesFix(savedInstanceState: Bundle?, rootKey: String?) {
        // Load the preferences XML file
        setPreferencesFromResource(R.xml.navigation_menu, rootKey)

        // The purchase item is looked up before the branch because both cases need it: it gets a
        // click listener while unpurchased, and is removed from its section once purchased.
        val purchasePreference = findPreference(getString(R.string.key_menu_purchase))
        if (!AppPreferences.isPurchased(context!!)) {
            purchasePreference.setOnPreferenceClickListener {
                (activity as MainActivity).openPurchase()
                true
            }
        } else {
            // The removal assumes the purchase item is a direct child of the section-1 group,
            // which must be a PreferenceGroup for the cast to succeed.
            val sectionPreference = findPreference(getString(R.string.key_menu_section_1))
            (sectionPreference as PreferenceGroup).removePreference(purchasePreference)
        }

        val newsPreference = findPreference(getString(R.string.key_menu_news)) as BadgePreference
        // The badge is only switched on here; if the news is unchanged, it keeps whatever state
        // the XML and BadgePreference give it.
        if (AppPreferences.hasNewsChanged(context!!)) {
            newsPreference.setBadgeEnabled(true)
        }
        newsPreference.setOnPreferenceClickListener {
            // Copying the remote news value into local storage comes before hiding both the
            // activity's badge and this item's badge, then the news page opens.
            AppPreferences.setNewsLocal(context!!, AppPreferences.readNewsRemote(context!!))

            (activity as MainActivity).setNewsBadgeVisible(false)

            newsPreference.hideBadge()
            // Open web page with news
            val link = String.format(getString(R.string.link_news), AppUtils.getLanguageCode(context!!), "diaryhabits")
            AppUtils.openWebPage(context!!, link, getString(R.string.navigation_menu_news))
            // This transition override runs after openWebPage, so it applies to the screen change
            // that call starts.
            activity!!.overridePendingTransition(R.anim.fragment_enter_new, R.anim.fragment_exit_new)
            true
        }

        // The history and calendar entries log an analytics event before navigating and do not
        // pass animated = true, unlike the remaining entries.
        findPreference(getString(R.string.key_menu_history)).setOnPreferenceClickListener {
            Analytics.trackEvent(context!!, "settings",
                    AppUtils.createArgsBundle("navigate", "screen_history"))

            (activity as MainActivity).showFragment(HistoryFilterFragment(), addToBackStack = false)
            true
        }

        findPreference(getString(R.string.key_menu_calendar)).setOnPreferenceClickListener {
            Analytics.trackEvent(context!!, "settings",
                    AppUtils.createArgsBundle("navigate", "screen_calendar"))

            (activity as MainActivity).showFragment(CalendarFragment(), addToBackStack = false)
            true
        }

        findPreference(getString(R.string.key_menu_profiles)).setOnPreferenceClickListener {
            (activity as MainActivity).showFragment(ProfilesFragment(), addToBackStack = false, animated = true)
            true
        }

        findPreference(getString(R.string.key_menu_categories)).setOnPreferenceClickListener {
            (activity as MainActivity).showFragment(CategoriesFragment(), addToBackStack = false, animated = true)
            true
        }

        findPreference(getString(R.string.key_menu_settings)).setOnPreferenceClickListener {
            (activity as MainActivity).showFragment(SettingsFragment(), addToBackStack = false, animated = true)
            true
        }

        findPreference(getString(R.string.key_menu_feedback)).setOnPreferenceClickListener {
            (activity as MainActivity).showFragment(FeedbackFragment(), addToBackStack = false, animated = true)
            true
        }

        findPreference(getString(R.string.key_menu_about)).setOnPreferenceClickListener {
            (activity as MainActivity).showFragment(AboutFragment(), addToBackStack = false, animated = true)
            true
        }

        findPreference(getString(R.string.key_menu_share)).setOnPreferenceClickListener {
            (activity as MainActivity).showFragment(ShareFragment(), addToBackStack = false, animated = true)
            true
        }
    }

    /**
     * The title is applied before super.onAttach; subclasses change it by overriding getTitle().
     */
    override fun onAttach(context: Context) {
        // Set title
        this.activity?.setTitle(getTitle())
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Styling is best-effort: any exception, such as a null context, is logged and the view is
        // still returned.
        try {
            view?.setBackgroundColor(ContextCompat.getColor(context!!, R.color.background))

            // Hide scroll bar
            val preferenceRV: RecyclerView? = view?.findViewById(R.id.entity_recycler)
            // entity_recycler is found null-safely, so a layout without that ID just keeps its
            // scroll bar.
            preferenceRV?.isVerticalScrollBarEnabled = false

        } catch (e: Exception) {
            DebugLogger.logError(e)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity!! as MainActivity).setupToolbar(showBackArrow = true, isCollapsed = true)
    }

    /**
     * Clears views info
     */
    open fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Returns the resource ID of the title string that onAttach passes to the activity.
     */
    override fun getTitle() = R.string.navigation_menu

    /**
     * Fixed false for this menu; subclasses may override it through ReadyCheck.
     */
    override fun isReady() = false

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the superclass teardown, so cached views from the destroyed hierarchy are
        // dropped.
        clearViewCache()
    }
}
