/*
 * Base for activities that follow a fixed start-up order. onCreate applies the stored locale, sets
 * the subclass's layout and then calls setupViews, so views already exist inside setupViews. Both
 * home ids route to navigateUp, which defaults to back navigation. onStop dismisses any dialog
 * fragment shown under the shared dialog tag.
 */
package com.meldaro.diaries.ui.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.library.utils.LocaleUtils

/**
 * Base activity features
 *
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    abstract fun setupViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The locale is set before super.onCreate and setContentView, so resources used during
        // creation use the chosen language.
        LocaleUtils.setAppLocale(this, AppPreferences.getLocale(this))
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        setupViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The framework home id and the app's own home id both lead to navigateUp and consume
            // the event.
            android.R.id.home,
            R.id.home -> {
                navigateUp()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onStop() {
        val dialog = supportFragmentManager
                .findFragmentByTag("com.meldaro.diaries.fragment_dialog") as DialogFragment?
        ViewUtils.dismissDialogFragment(dialog)
        super.onStop()
    }

    open fun navigateUp() {
        onBackPressed()
    }
}
