/*
 * Fragment and domain helpers: a permission snackbar with a retry or details action, a recursive
 * walk of the category tree, a year value that rolls over in the last two months, and an in-place
 * sort that moves active reminders to the front.
 */
package com.meldaro.diaries.helpers

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.meldaro.diaries.entities.Category
import com.meldaro.diaries.entities.enums.ReminderStatus
import com.meldaro.diaries.entities.reminder.Reminder
import com.meldaro.diaries.habitstracker.R
import java.util.Calendar

object DiaryUtils {
    val instance get() = this

    /**
     * Shows a long snackbar. If the permission is not permanently denied and the device runs API
     * 23 or later, the Retry action asks again for WRITE_EXTERNAL_STORAGE with request code 102,
     * and the result goes to the fragment's onRequestPermissionsResult. Otherwise, if showDetails
     * is set, the Details action opens a dialog that can jump to the app's system settings. If
     * neither applies, the snackbar has no action.
     */
    fun showSnackbar(fragment: Fragment, view: View, message: String, showDetails: Boolean, permanentlyDenied: Boolean) {
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)

        if (!permanentlyDenied && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            snackbar.setAction(
                R.string.retry
            ) { fragment.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 102) }
        } else if (showDetails) {
            snackbar.setAction(
                R.string.common_details
            ) {
                val builder = AlertDialog.Builder(
                    fragment.context!!, R.style.AppTheme_Dialog
                )
                builder.setMessage(R.string.permission_details_read_external_message)
                builder.setNegativeButton(
                    R.string.dialog_button_close,
                    null
                )
                builder.setPositiveButton(
                    R.string.permission_button_open_settings
                ) { _, _ ->
                    val intent = Intent()
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    // The app details screen picks the app from a "package:" URI built from its
                    // package name.
                    intent.data = Uri.fromParts("package", fragment.context!!.packageName, null)
                    fragment.startActivity(intent)
                }
                builder.show()
            }
        }

        snackbar.show()
    }

    /**
     * Depth-first walk that appends the ids of all descendants, but not parentId itself. For
     * example, with parent 1, children 2 and 3, and 4 under 2, the result is [2, 4, 3]. Parent
     * links must not form a cycle, or the recursion never ends.
     */
    fun collectChildCategoryIds(categories: List<Category>, result: MutableList<Long>,
                                parentId: Long) {
        val childCategories = ArrayList<Category>()
        //collect direct children
        for (category in categories) {
            if (category.parent != null && category.parent!!.id == parentId) {
                childCategories.add(category)
            }
        }

        //dive into all sub items recursive
        for (child in childCategories) {
            result.add(child.id)

            collectChildCategoryIds(categories, result, child.id)
        }
    }

    /**
     * Calendar.MONTH counts from 0, so a value of 10 or more means November or December, and in
     * those months the following year is returned.
     */
    fun getCurrentYear(): Int {
        val calendar = Calendar.getInstance()
        var result = calendar.get(Calendar.YEAR)

        if (calendar.get(Calendar.MONTH) >= 10) { //count new year after oct
            ++result
        }

        return result
    }

    /**
     * Sorts the caller's list in place, so the list must be mutable. Kotlin's sort is stable, so
     * reminders with the same rank keep their order.
     */
    fun sortReminders(list: List<Reminder>) {
        (list as MutableList<Reminder>).sortWith(ReminderComparator)
    }

    //Sorting: active reminders go first
    internal object ReminderComparator : Comparator<Reminder> {
        /**
         * Active ranks before every other status. Two different non-active statuses compare as 0,
         * so they keep their relative order.
         */
        override fun compare(one: Reminder, two: Reminder): Int {
            if (one.status == two.status) {
                return 0 // return 0; if equals.
            }

            if (one.status == ReminderStatus.Active) {
                return -1 // return -1; if less than.
            }

            return if (two.status == ReminderStatus.Active) {
                1 //greater
            } else 0
        }
    }
}
