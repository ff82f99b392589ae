/*
 * Runs the app's main screen. setupViews wires the profile switcher, the bottom navigation, the
 * create buttons and a settings receiver, then starts billing, ads, reminder scheduling, optional
 * cloud backup and remote-config prompts. Tabs and most screens go through showFragment, which
 * replaces the single container fragment, so currentFragment is what back presses, profile
 * selection, widget reloads and onResume talk to. The current profile lives in AppPreferences:
 * selectProfile and openFragment write it, and refreshProfiles reads it to position the switcher.
 * openScreen can lock the app bar collapsed through DisableCollapseBehavior, and setupToolbar and
 * onBackPressed free it.
 */
package com.meldaro.diaries.ui.activities

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.meldaro.diaries.adapters.ProfileSortAdapter
import com.meldaro.diaries.ads.AdManager
import com.meldaro.diaries.backup.cloud.CloudBackupManager
import com.meldaro.diaries.billing.BillingListener
import com.meldaro.diaries.billing.BillingManager
import com.meldaro.diaries.calendar.CalendarFragment
import com.meldaro.diaries.components.behaviors.DisableCollapseBehavior
import com.meldaro.diaries.components.other.fab.HideableFABMenu
import com.meldaro.diaries.dashboard.main.BasePreferenceFragment
import com.meldaro.diaries.dashboard.main.MainDashboardFragment
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.enums.EventStatus
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.history.filter.HistoryFilterFragment
import com.meldaro.diaries.listeners.EnabledCheck
import com.meldaro.diaries.listeners.FlaggedCheck
import com.meldaro.diaries.listeners.ProfileCallback
import com.meldaro.diaries.listeners.lifecycle.Resumable
import com.meldaro.diaries.logic.firebase.RemoteConfigHelper
import com.meldaro.diaries.logic.schedule.ReminderScheduler
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.edit.EditNoteActivity
import com.meldaro.diaries.ui.activities.edit.reminders.EditReminderActivity
import com.meldaro.diaries.ui.activities.tutorial.ui.TutorialActivity2
import com.meldaro.diaries.ui.base.BaseListFragment
import com.meldaro.diaries.ui.lists.NotesListFragment
import com.meldaro.diaries.ui.lists.RemindersListFragment
import com.meldaro.diaries.ui.lists.TasksListFragment
import q.rorbin.badgeview.Badge

/**
 * Main screen: bottom navigation between the dashboard, the reminders, tasks and notes lists and
 * the menu, the profile switcher in the app bar and the create menu.
 */
class MainActivity : BaseActivity(), BillingListener {

    /**
     * Set only after the tutorial check passes, so onDestroy uses a non-null value to tell that
     * the receiver was registered and billing and ads were started.
     */
    private var billingManager: BillingManager? = null
    /**
     * Null while no news badge is shown; setNewsBadgeVisible checks it so a second badge is never
     * stacked on the first.
     */
    private var newsBadge: Badge? = null

    /**
     * A changed locale is posted under start_settings; the screen is rebuilt to show it.
     */
    private val settingsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            recreate()
        }
    }

    private val navigation get() = findViewById<BottomNavigationViewEx>(R.id.navigation)

    private val profileSwitcher get() = findViewById<RecyclerView>(R.id.profile_switcher)

    /**
     * Looked up on each access; the cast throws unless the app bar's layout params carry a
     * DisableCollapseBehavior.
     */
    private val appBarBehavior
        get() = (findViewById<AppBarLayout>(R.id.app_bar).layoutParams as CoordinatorLayout.LayoutParams)
                .behavior as DisableCollapseBehavior

    override fun getLayoutId() = R.layout.activity_main

    override fun setupViews() {
        // The tutorial creates the first profiles; until it is passed the main screen is not shown.
        if (!AppPreferences.isTutorialShown(this)) {
            startActivity(Intent(this, TutorialActivity2::class.java))
            finish()
            return
        }
        setSupportActionBar(findViewById(R.id.toolbar))

        // Clicks on a switcher item go through selectProfile, which stores the profile, scrolls to
        // it and informs the shown fragment.
        val adapter = ProfileSortAdapter(this, R.layout.item_profile_pager)
        adapter.setProfileListener { profile -> selectProfile(profile) }
        profileSwitcher.adapter = adapter
        // Fills the switcher from the database and scrolls it to the stored current profile.
        refreshProfiles()

        // Each tab press resets the toolbar to expanded without a back arrow, sets the title, and
        // replaces the container with a newly built fragment for the item. Returning true lets the
        // navigation mark the item as selected.
        navigation.setOnNavigationItemSelectedListener { item ->
            setupToolbar(showBackArrow = false, isCollapsed = false)
            title = item.title
            showFragment(createFragment(item.itemId))
            true
        }

        val fabMenu = findViewById<HideableFABMenu>(R.id.main_fab_menu)
        findViewById<View>(R.id.fab_create_note).setOnClickListener {
            fabMenu.collapse()
            // Starts the note editor for a result under request code 106, without a circular
            // reveal.
            openEditActivity(it, EditNoteActivity::class.java, 106, false)
        }
        findViewById<View>(R.id.fab_create_reminder).setOnClickListener {
            fabMenu.collapse()
            startActivity(Intent(this, EditReminderActivity::class.java))
        }
        findViewById<View>(R.id.fab_create_task).setOnClickListener {
            fabMenu.collapse()
            // A new task is an undated event of the current profile.
            val profile = HelperFactory.helper.get(Profile::class, AppPreferences.getCurrentProfile(this, true))
            val intent = Intent(this, EditReminderActivity::class.java)
            // The reminder editor receives the prepared undated event under without_date_event.
            intent.putExtra("without_date_event", Event(profile = profile, status = EventStatus.WithoutDate))
            startActivity(intent)
        }

        // On first creation the container is empty, so the dashboard tab is selected, which runs
        // the listener above. After a recreation, such as the one the settings receiver triggers,
        // the fragment manager has restored the shown fragment, and it is kept.
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            navigation.selectedItemId = R.id.navigation_main
        }

        val filter = IntentFilter("com.meldaro.diaries.start_settings")
        // From Android 13 registerReceiver takes an export flag. RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(settingsReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(settingsReceiver, filter)
        }

        // This activity is the billing listener, so it receives onProVersionChanged and
        // showMessage; binding starts the connection.
        billingManager = BillingManager(this)
        billingManager!!.bindBillingService()
        AdManager.initialize(this)
        AdManager.showBanner(this)
        ReminderScheduler().schedule(this)
        // Runs only when automatic backup is on. The sync uses the application context and an
        // empty completion callback, so nothing happens here when it ends.
        if (AppPreferences.isBackupAuto(this)) {
            CloudBackupManager(null, applicationContext).syncBackup(Runnable { })
        }
        RemoteConfigHelper.showChinaPhoneWarning(this)
        RemoteConfigHelper.showGdprBanner(this)
        RemoteConfigHelper.showRateBanner(this)
        RemoteConfigHelper.checkNewsVersion(this)
        // Handled last, once the switcher and navigation are wired, so the extras can select a
        // profile or a tab.
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the new intent for later readers; its extras are
        // handled at once.
        setIntent(intent)
        handleIntent(intent)
    }

    /**
     * Extras of the notification intents: the event's profile, the purchase offer and today's
     * events.
     */
    private fun handleIntent(intent: Intent) {
        if (intent.hasExtra("com.meldaro.diaries.profile_id")) {
            // A null result from get leaves the current selection unchanged.
            HelperFactory.helper.get(Profile::class, intent.getLongExtra("com.meldaro.diaries.profile_id", -1))
                    ?.let { selectProfile(it) }
        }
        if (intent.getBooleanExtra("com.meldaro.diaries.start_purchase", false)) {
            openPurchase()
        }
        if (intent.getBooleanExtra("com.meldaro.diaries.show_today", false)) {
            navigation.selectedItemId = R.id.navigation_main
        }
    }

    /**
     * Builds a new fragment for a navigation item. Any id not listed, including the menu item,
     * gives BasePreferenceFragment. onBackPressed also calls this to learn the class of the
     * selected tab's root screen.
     */
    private fun createFragment(itemId: Int): Fragment = when (itemId) {
        R.id.navigation_main -> MainDashboardFragment()
        R.id.navigation_reminders -> RemindersListFragment()
        R.id.navigation_tasks -> TasksListFragment()
        R.id.navigation_notes -> NotesListFragment()
        else -> BasePreferenceFragment()
    }

    private fun currentFragment() = supportFragmentManager.findFragmentById(R.id.container)

    private fun selectProfile(profile: Profile) {
        AppPreferences.setCurrentProfile(this, profile.id)
        val adapter = profileSwitcher.adapter as ProfileSortAdapter
        // maxOf keeps the scroll target at 0 or above when findPositionById gives a negative
        // position.
        profileSwitcher.smoothScrollToPosition(maxOf(0, adapter.findPositionById(profile.id)))
        (currentFragment() as? ProfileCallback)?.onProfileSelected(profile)
    }

    /**
     * Reloads all profiles into the switcher and jumps, without animation, to the stored current
     * profile.
     */
    fun refreshProfiles() {
        val adapter = profileSwitcher.adapter as ProfileSortAdapter
        adapter.replaceItems(HelperFactory.helper.profiles)
        profileSwitcher.scrollToPosition(maxOf(0, adapter.findPositionById(AppPreferences.getCurrentProfile(this))))
    }

    /**
     * Replaces whatever is in container and tags it with the fragment's class name. Without
     * addToBackStack the replaced screen cannot be reached again with back. commit runs
     * asynchronously, so currentFragment still returns the old fragment until the transaction
     * executes.
     */
    fun showFragment(fragment: Fragment, addToBackStack: Boolean = false, animated: Boolean = false) {
        val transaction = supportFragmentManager.beginTransaction()
        if (animated) {
            transaction.setCustomAnimations(R.anim.fragment_enter_new, R.anim.fragment_exit_new)
        }
        transaction.replace(R.id.container, fragment, fragment.javaClass.name)
        if (addToBackStack) {
            transaction.addToBackStack(fragment.javaClass.name)
        }
        transaction.commit()
    }

    fun openFragment(fragment: Fragment, addToBackStack: Boolean) = showFragment(fragment, addToBackStack)

    /**
     * Shows the fragment of a bottom navigation item for the given profile without creating the
     * item's own fragment.
     */
    fun openFragment(fragment: Fragment, navIndex: Int, navItemId: Int, profileId: Long) {
        // Stored first so that refreshProfiles scrolls the switcher to this profile.
        AppPreferences.setCurrentProfile(this, profileId)
        refreshProfiles()
        val item = navigation.menu.getItem(navIndex)
        // The item at navIndex is checked and titled only when its id equals navItemId; on a
        // mismatch the navigation and title stay as they were.
        if (item.itemId == navItemId) {
            item.isChecked = true
            title = item.title
        }
        showFragment(fragment)
    }

    /**
     * Opens a screen of the settings on top of them: show animates it in, lock keeps the app bar
     * collapsed: neither scrolling nor dragging opens it until back or a tab's screen frees it.
     */
    fun openScreen(fragment: Fragment, show: Boolean, lock: Boolean) {
        // setupToolbar always clears the lock, so the lock is set after it; in the reverse order
        // the bar would never stay locked.
        setupToolbar(showBackArrow = true, isCollapsed = lock)
        appBarBehavior.setCollapseDisabled(lock)
        // Goes on the back stack, so back returns to the previous screen and onBackPressed frees
        // the lock on the way.
        showFragment(fragment, addToBackStack = true, animated = show)
    }

    fun openHistory() {
        val arguments = Bundle()
        arguments.putBoolean("back_to_main_fragment", true)
        // Puts the history filter screen on the back stack with back_to_main_fragment set to true.
        openGrid(arguments, true)
    }

    fun openGrid(arguments: Bundle, addToBackStack: Boolean) {
        val fragment = HistoryFilterFragment()
        fragment.arguments = arguments
        showFragment(fragment, addToBackStack)
    }

    fun navigateTo(addToBackStack: Boolean, arguments: Bundle?, animated: Boolean) {
        val fragment = HistoryFilterFragment()
        fragment.arguments = arguments
        // Works like openGrid, but the arguments may be null and the transition may be animated.
        showFragment(fragment, addToBackStack, animated)
    }

    fun openCalendar() = showFragment(CalendarFragment(), addToBackStack = true)

    fun showNotes() {
        // Selecting the item runs the navigation listener, which sets the title and replaces the
        // container with a new notes list.
        navigation.selectedItemId = R.id.navigation_notes
    }

    /**
     * With circularReveal the editor gets the view's window position to reveal itself from.
     */
    fun openEditActivity(view: View, cls: Class<out Activity>, requestCode: Int, circularReveal: Boolean) {
        val intent = Intent(this, cls)
        if (circularReveal) {
            // getLocationInWindow fills the view's top-left corner as [x, y] in window
            // coordinates; for example, a button 40 px from the left and 900 px down gives the
            // extras 40 and 900.
            val location = IntArray(2).apply { view.getLocationInWindow(this) }
            intent.putExtra("com.meldaro.diaries.extra_circular_reveal_x", location[0])
            intent.putExtra("com.meldaro.diaries.extra_circular_reveal_y", location[1])
        }
        startActivityForResult(intent, requestCode)
        // Applies the fragment enter and exit animations to the switch to the editor.
        overridePendingTransition(R.anim.fragment_enter_new, R.anim.fragment_exit_new)
    }

    /**
     * The collapse lock is always cleared here, so a caller that wants it locked must set it
     * afterwards, as openScreen does. isCollapsed only chooses whether the bar animates closed or
     * open.
     */
    fun setupToolbar(showBackArrow: Boolean, isCollapsed: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(showBackArrow)
        appBarBehavior.setCollapseDisabled(false)
        findViewById<AppBarLayout>(R.id.app_bar).setExpanded(!isCollapsed, true)
    }

    fun updateToolbar(showBackArrow: Boolean, isCollapsed: Boolean) = setupToolbar(showBackArrow, isCollapsed)

    /**
     * Unlike setupToolbar, this leaves the collapse lock as it is and makes the profile switcher
     * visible again.
     */
    fun restoreAppBar(expanded: Boolean, animated: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        profileSwitcher.visibility = View.VISIBLE
        findViewById<AppBarLayout>(R.id.app_bar).setExpanded(expanded, animated)
    }

    fun refreshWidgets() = reloadWidgets()

    /**
     * Only a shown BaseListFragment reloads; any other screen ignores the call.
     */
    fun reloadWidgets() {
        (currentFragment() as? BaseListFragment)?.reloadWidgets()
    }

    fun onWidgetLimitReached() = showPaywall()

    /**
     * Request code 182 is checked in onActivityResult, where an OK result turns on Pro.
     */
    fun openPurchase() = startActivityForResult(Intent(this, PurchaseActivity::class.java), 182)

    fun showPurchaseScreen() = openPurchase()

    fun showPaywall() = openPurchase()

    fun onPurchaseSucceeded() {
        // Pops the top back stack entry; with an empty back stack this does nothing.
        supportFragmentManager.popBackStack()
    }

    fun setNewsAvailable(available: Boolean) = setNewsBadgeVisible(available)

    /**
     * The badge sits on the menu item of the bottom navigation.
     */
    fun setNewsBadgeVisible(visible: Boolean) {
        // A show request while a badge exists does nothing. Hiding clears the field, so the next
        // show creates a new badge.
        if (visible && newsBadge == null) {
            newsBadge = ViewUtils.createBadge(findViewById(R.id.navigation_menu))
        } else if (!visible) {
            newsBadge?.hide(true)
            newsBadge = null
        }
    }

    override fun onProVersionChanged(pro: Boolean) {
        // Only a switch to Pro is acted on; losing Pro leaves the banner state as it is.
        if (pro) {
            AdManager.hideBanner(this)
        }
    }

    override fun showMessage(message: String) {
        billingManager?.launchPurchase(message)
    }

    /**
     * A screen may use the back press itself: FlaggedCheck to close a panel, EnabledCheck to leave
     * for the screen it came from. Without a back stack another screen of the menu goes back to
     * the selected tab. Going back frees an app bar that openScreen locked.
     */
    override fun onBackPressed() {
        val fragment = currentFragment()
        // An active FlaggedCheck fragment consumes the press: nothing is popped and the app bar
        // lock stays.
        if (fragment is FlaggedCheck && fragment.isActive()) return
        if (supportFragmentManager.backStackEntryCount == 0) {
            if (fragment is EnabledCheck && fragment.isEnabled()) return
            // For example, with the notes tab selected and a settings screen shown without a back
            // stack, root is a NotesListFragment. The classes differ, so the notes list replaces
            // the settings screen. If the notes list itself is shown, the press falls through to
            // super, which finishes the activity.
            val root = createFragment(navigation.selectedItemId)
            if (fragment != null && fragment.javaClass != root.javaClass) {
                setupToolbar(showBackArrow = false, isCollapsed = false)
                showFragment(root)
                return
            }
        }
        appBarBehavior.setCollapseDisabled(false)
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for 181 go only to the billing manager; the base class never sees them.
        if (requestCode == 181) {
            billingManager?.onPurchaseResult(data)
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
        // 182 the purchase screen, which answers OK once Pro is bought.
        if (requestCode == 182 && resultCode == RESULT_OK) {
            onProVersionChanged(true)
        }
        // 101 profile editor; the notes (106, 112) and the profile lists reload in onResume.
        if (requestCode == 101) {
            refreshProfiles()
        }
    }

    override fun onResume() {
        super.onResume()
        // Only the fragment in container is resumed, and only when it implements Resumable.
        AdManager.onResume(this)
        (currentFragment() as? Resumable)?.resume()
    }

    override fun onDestroy() {
        // Unregistering a receiver that was never registered throws, so this guard skips cleanup
        // when setupViews returned early for the tutorial.
        if (billingManager != null) {
            unregisterReceiver(settingsReceiver)
            billingManager!!.release()
            AdManager.destroy()
        }
        super.onDestroy()
    }
}
