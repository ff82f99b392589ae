/*
 * Collects a feedback form and sends it as an email through a chooser when the send menu item is
 * tapped. The form has a topic spinner, a free-text message, and read-only device, OS and app
 * version fields that are filled in at setup. sendFeedback first shows a cancelable progress
 * dialog whose dismissal pops this fragment off the back stack, then builds the subject and body
 * from the current view contents. The dialog is held in progressDialog, and a later resume()
 * dismisses and clears it, which triggers that pop.
 */
package com.meldaro.diaries.fragments.share

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.app.ShareCompat
import com.meldaro.diaries.listeners.lifecycle.Resumable
import com.meldaro.diaries.ui.base.BaseFragment
import com.meldaro.diaries.habitstracker.BuildConfig
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.helpers.DebugLogger
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.preferences.AppPreferences
import java.util.Calendar

class FeedbackFragment :
    BaseFragment(),
    Resumable {

    /**
     * This is non-null only from sendFeedback until the next resume().
     */
    private var progressDialog: ProgressDialog? = null

    @StringRes
    override fun getTitle(): Int {
        return R.string.navigation_menu_feedback
    }

    @LayoutRes
    override fun getLayoutId(): Int {
        return R.layout.fragment_feedback
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_send, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.send) {
            sendFeedback()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun resume() {
        // Copying the value to a local allows a smart cast on the mutable property.
        val dialog = progressDialog
        if (dialog != null) {
            ViewUtils.Animations.dismissDialog(dialog)
            progressDialog = null
        }
    }

    override fun setupViews() {
        setHasOptionsMenu(true)

        requireView().findViewById<Spinner>(R.id.feedback_topic_spinner).adapter = object : ArrayAdapter<String>(
            context!!,
            R.layout.spinner_drop_down,
            resources.getStringArray(R.array.feedback_topics)
        ) {
            // Only the closed spinner item is adjusted. Its vertical padding is halved, so a top
            // padding of 16 becomes 8, and the leading-side padding is set to zero: left in
            // left-to-right layouts and right in right-to-left layouts.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                if (ViewUtils.Animations.isRtl(parent)) {
                    view.setPadding(view.paddingLeft, view.paddingTop / 2, 0, view.paddingBottom / 2)
                } else {
                    view.setPadding(0, view.paddingTop / 2, view.paddingRight, view.paddingBottom / 2)
                }
                return view
            }
        }

        // The manufacturer and the model are joined with a single space.
        requireView().findViewById<TextView>(R.id.feedback_device_value).text = String.format("%s %s", Build.MANUFACTURER, Build.MODEL)
        requireView().findViewById<TextView>(R.id.feedback_os_value).text = Build.VERSION.RELEASE
        requireView().findViewById<TextView>(R.id.feedback_app_info_version_value).text = BuildConfig.VERSION_NAME
        requireView().findViewById<TextView>(R.id.feedback_app_info_build_value).text = BuildConfig.VERSION_CODE.toString()

        requireView().findViewById<ScrollView>(R.id.feedback_root).requestFocus()
    }

    private fun sendFeedback() {
        // The arguments are a null title, the message "...", indeterminate progress and cancelable
        // true. Backing out of the dialog therefore also dismisses it and pops the fragment
        // through the listener below.
        progressDialog = ProgressDialog.show(context, null, "...", true, true)
        progressDialog?.setOnDismissListener {
            // The back stack is popped only while the fragment is still attached, since dismissal
            // can come later.
            if (isAdded) {
                activity?.supportFragmentManager?.popBackStack()
            }
        }

        // The subject takes the form "<app name>: <selected topic> (<today's formatted date>)".
        val topic = String.format(
            "%s: %s (%s)",
            getString(R.string.app_name),
            requireView().findViewById<Spinner>(R.id.feedback_topic_spinner).selectedItem,
            DateFormatter.formatDate(Calendar.getInstance().time)
        )

        // The Premium suffix is added only to the version value that goes into the body; the
        // on-screen field keeps its text.
        val isPremium = if (AppPreferences.isPurchased(context!!)) {
            " (Premium)"
        } else {
            ""
        }
        val appInfo = requireView().findViewById<TextView>(R.id.feedback_app_info_version_value).text.toString() + isPremium
        // The package name is appended after the formatted fields
        val message = String.format(
            "%s\n\n%s: %s\n%s: %s\n\n%s: %s\n%s: %s\n\n" + context!!.applicationContext.packageName,
            requireView().findViewById<EditText>(R.id.feedback_message).text,
            getString(R.string.feedback_device),
            requireView().findViewById<TextView>(R.id.feedback_device_value).text,
            "Android",
            requireView().findViewById<TextView>(R.id.feedback_os_value).text,
            getString(R.string.feedback_app_info_version),
            appInfo,
            getString(R.string.feedback_app_info_build),
            requireView().findViewById<TextView>(R.id.feedback_app_info_build_value).text
        )

        try {
            // SENDTO with a mailto URI limits the chooser to apps that handle mailto links; the
            // subject and body travel as standard extras.
            val searchEmailAppIntent = Intent(
                Intent.ACTION_SENDTO,
                Uri.fromParts(
                    "mailto",
                    "support@app.example",
                    null
                )
            )
            searchEmailAppIntent.putExtra(Intent.EXTRA_SUBJECT, topic)
            searchEmailAppIntent.putExtra(Intent.EXTRA_TEXT, message)
            startActivity(Intent.createChooser(searchEmailAppIntent, getString(R.string.feedback_send_email)))
        } catch (e: Exception) {
            DebugLogger.logError(e)
            // The fallback shares the mail as message/rfc822 through ShareCompat, with the subject
            // as the chooser title. activity!! requires the fragment to be attached.
            ShareCompat.IntentBuilder.from(activity!!)
                .setType("message/rfc822")
                .addEmailTo("support@app.example")
                .setText(message)
                .setSubject(topic)
                .setChooserTitle(topic)
                .startChooser()
        }
    }
}
