/*
 * Groups view helpers for keyboard hiding, color checks, height slide animations, badge and avatar
 * setup, event deletion dialogs, snackbars, spinner selection, resource lookup and bitmap
 * resizing. expandView and collapseView drive private Animation subclasses that rewrite the view's
 * layout height on every frame; collapseView runs its callback through AnimationEndListener.
 * confirmDeleteEvent either deletes at once through the database helper or shows a dialog. That
 * dialog's buttons are the private click listeners, which open an edit screen or delete the event
 * and notify the caller. Several public members are aliases that forward to a single
 * implementation.
 */
package com.meldaro.diaries.helpers

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.Animation
import android.view.animation.Transformation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.squareup.picasso.Picasso
import com.meldaro.diaries.listeners.ItemIdProvider
import com.meldaro.diaries.listeners.selection.AnimationListenerAdapter
import com.meldaro.diaries.analytics.Analytics
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.ui.activities.edit.EditEventActivity
import com.meldaro.diaries.ui.activities.edit.reminders.EditReminderActivity
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView
import java.io.File

object ViewUtils {

    // The animation helpers live here too; callers reach them as ViewUtils.Animations.
    val Animations get() = this

    /**
     * This member and those down to animateDelete are aliases that forward to the implementations
     * below them.
     */
    fun isRtl(v: View?) = isLayoutRtl(v)

    fun setDrawableColor(drawable: Drawable?, color: Int) = tintDrawable(drawable, color)

    fun isLightColor(color: Int) = !isDarkColor(color)

    fun cancel(viewPager: ViewPager) = viewPager.clearAnimation()

    fun slideIn(v: View) = expandView(v)

    fun slideOut(v: View, onEnd: () -> Unit) = collapseView(v, onEnd)

    fun removeEvent(context: Context, event: Event, onEventDeleted: () -> Unit) = confirmDeleteEvent(context, event, onEventDeleted)

    fun animateDelete(context: Context, event: Event, onEventDeleted: () -> Unit) = confirmDeleteEvent(context, event, onEventDeleted)

    /**
     * Does nothing for a null view; the view's window token tells the input manager which window's
     * keyboard to close.
     */
    fun hideKeyboard(view: View?) {
        if (view != null) {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    fun isDarkColor(color: Int): Boolean {
        // The weights sum to 100, so white scores 255 and black scores 0. Example: a gray of 130
        // per channel scores 130 and counts as dark; 230 scores 230 and does not.
        val grayscale = (30 * Color.red(color) + 59 * Color.green(color) + 11 * Color.blue(color)) / 100
        return grayscale <= 130
    }

    /**
     * Measures the view to find the height that ExpandAnimation grows it to over 150 ms.
     */
    fun expandView(v: View) {
        v.measure(MATCH_PARENT, WRAP_CONTENT)
        val targetHeight = v.measuredHeight

        // Start from a minimal height so the animation grows the view to its measured height
        v.layoutParams.height = 1
        v.requestLayout()
        v.visibility = View.VISIBLE

        val a = ExpandAnimation(v, targetHeight)
        a.duration = 150
        v.startAnimation(a)
    }

    fun collapseView(v: View, onEnd: () -> Unit = NoOpAction) {
        // Starts from the last measured height, so the view needs to have been measured at least
        // once for the collapse to have a starting size.
        val initialHeight = v.measuredHeight

        val a = CollapseAnimation(v, initialHeight)
        a.duration = 150

        // The end listener runs after the final frame has set the view to GONE, so onEnd sees the
        // view hidden.
        a.setAnimationListener(AnimationEndListener(onEnd))

        v.startAnimation(a)
    }

    /**
     * Default end action for collapseView; it does nothing.
     */
    private object NoOpAction : () -> Unit {
        override fun invoke() = Unit
    }

    /**
     * SRC_IN keeps the drawable's alpha shape and paints all of it in color; a null drawable is
     * ignored.
     */
    fun tintDrawable(drawable: Drawable?, color: Int) {
        drawable?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Returns false for a null view and when reading the layout direction throws; the exception is
     * logged.
     */
    fun isLayoutRtl(v: View?): Boolean {
        return if (v != null) {
            try {
                ViewCompat.getLayoutDirection(v) == View.LAYOUT_DIRECTION_RTL
            } catch (e: Exception) {
                DebugLogger.logError(e)
                false
            }

        } else {
            false
        }
    }

    /**
     * Binds a badge to the top-end corner of host with zero offset and single-space text. It
     * returns the badge so callers can change or hide it later.
     */
    fun createBadge(host: View): Badge {
        val badge = QBadgeView(host.context)
        badge.setGravityOffset(0f, true)
        badge.setBadgeText(" ")
        badge.setBadgeGravity(Gravity.TOP or Gravity.END)
        badge.bindTarget(host)
        return badge
    }

    /**
     * Events with a reminder get a confirmation dialog that offers edit, cancel or delete. Other
     * events are logged to analytics, deleted at once and reported through onEventDeleted.
     */
    fun confirmDeleteEvent(context: Context, event: Event, onEventDeleted: (() -> Unit)?) {
        if (event.reminder != null) {

            val dialog = AlertDialog.Builder(context, R.style.AppTheme_Dialog).apply {
                setMessage(R.string.delete_event_dialog_message)
                // EditEventClickListener's reminder branch dereferences event.reminder, which the
                // check above has found non-null when this dialog is built.
                setNeutralButton(R.string.bottom_sheet_edit, EditEventClickListener(event, context))
                setNegativeButton(R.string.dialog_button_cancel, CancelClickListener)
                setPositiveButton(R.string.common_delete, DeleteEventClickListener(event, onEventDeleted))
            }
            dialog.show()

        } else {

            Analytics.trackEvent(context, "tasks", AppUtils.createArgsBundle("deleted", "exist_task"))
            HelperFactory.getHelper().deleteEvent(event)
            onEventDeleted?.invoke()

        }
    }

    /**
     * A null or empty avatar shows a built-in image, and profile id -1 gets the all-profiles icon.
     * Otherwise avatar is a file name relative to the app's files directory, loaded by Picasso
     * with the default image shown while loading and on failure.
     */
    fun loadAvatar(context: Context, profile: Profile, imageView: ImageView) {
        val avatar = profile.avatar
        if (avatar.isNullOrEmpty()) {
            imageView.setImageResource(if (profile.id == -1L) R.drawable.ic_all_profiles else R.drawable.default_ava)
        } else {
            val file = File(context.filesDir, avatar)
            Picasso.get().load(file)
                    .placeholder(R.drawable.default_ava)
                    .error(R.drawable.default_ava)
                    .noFade()
                    .into(imageView)
        }
    }

    /**
     * Shows a long snackbar. With showAction set, its action opens a dialog that explains the
     * permission, and that dialog's positive button opens this app's system settings page.
     */
    fun showSnackbar(current: View, message: String, showAction: Boolean) {
        val s = Snackbar.make(current, message, Snackbar.LENGTH_LONG)
        if (showAction) {
            s.setAction(R.string.permission_button_details, OpenSettingsClickListener(current))
        }
        s.show()
    }

    /**
     * A null item is treated as id -1, which selects nothing.
     */
    fun selectSpinnerItem(spinner: Spinner, item: ItemIdProvider?) {
        selectSpinnerItemById(spinner, item?.itemId ?: -1L)
    }

    /**
     * Searches the adapter in order and selects the first position whose item id matches. If
     * nothing matches, the current selection stays.
     */
    fun selectSpinnerItemById(spinner: Spinner, itemId: Long) {
        if (itemId != -1L) {
            val adapter = spinner.adapter
            for (i in 0 until adapter.count) {
                if (adapter.getItemId(i) == itemId) {
                    spinner.setSelection(i)
                    break
                }
            }
        }
    }

    /**
     * Grows the layout height linearly from 0 to targetHeight. On the final frame it switches to
     * WRAP_CONTENT, so the view can resize with later content. Example: targetHeight 200 at
     * interpolatedTime 0.5 gives a height of 100.
     */
    private class ExpandAnimation(private val view: View, private val targetHeight: Int) : Animation() {

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            view.layoutParams.height = if (interpolatedTime == 1f) {
                WRAP_CONTENT
            } else {
                (targetHeight * interpolatedTime).toInt()
            }
            view.requestLayout()
        }

        override fun willChangeBounds() = true

    }

    /**
     * Shrinks the height linearly from initialHeight and sets the view to GONE on the last frame.
     * Example: initialHeight 200 at interpolatedTime 0.25 gives 150. The layout height keeps its
     * last shrunken value, and expandView sets a new height before it shows the view again.
     */
    private class CollapseAnimation(private val view: View, private val initialHeight: Int) : Animation() {

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            if (interpolatedTime == 1f) {
                view.visibility = View.GONE
            } else {
                view.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                view.requestLayout()
            }
        }

        override fun willChangeBounds() = true

    }

    /**
     * Adapts a plain function into an animation listener that reacts only to the animation ending.
     */
    private class AnimationEndListener(private val function: () -> Unit) : AnimationListenerAdapter() {

        override fun onAnimationEnd(animation: Animation) = function()

    }

    /**
     * Keeps the snackbar's anchor view and uses its context for both the explanation dialog and
     * the settings intent.
     */
    private class OpenSettingsClickListener(private val view: View) : View.OnClickListener {

        override fun onClick(v: View) {
            val dialog = AlertDialog.Builder(view.context, R.style.AppTheme_Dialog).apply {
                setMessage(R.string.permission_details_read_external_message)
                setNegativeButton(R.string.dialog_button_close, null)
                setPositiveButton(R.string.permission_button_open_settings) { _, _ ->
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // The package URI points the settings screen at this app's own details page.
                    intent.data = Uri.fromParts("package", view.context.packageName, null)
                    view.context.startActivity(intent)
                }
            }
            dialog.show()
        }

    }

    /**
     * Cancels the dialog and takes no other action.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) = dialog.cancel()

    }

    /**
     * Completed events open their own editor, with the whole event passed as the entity extra.
     * Other events open the reminder editor with only the reminder id. context must be an
     * Activity, because both branches cast it to set the transition animation.
     */
    private class EditEventClickListener(private val event: Event, private val context: Context) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            if (event.isEventCompleted) {

                val i = Intent(context, EditEventActivity::class.java)
                i.putExtra("entity", event)
                context.startActivity(i)
                (context as Activity).overridePendingTransition(R.anim.fragment_enter_new, R.anim.fragment_exit_new)
            } else {

                val intent = Intent(context, EditReminderActivity::class.java)
                intent.putExtra("entity_id", event.reminder!!.id)
                context.startActivity(intent)
                (context as Activity).overridePendingTransition(R.anim.fragment_enter_new, R.anim.fragment_exit_new)
            }
        }

    }

    private class DeleteEventClickListener(private val event: Event, private val onDeleted: (() -> Unit)?) : DialogInterface.OnClickListener {

        /**
         * Deletes the event, notifies the caller and then dismisses the dialog.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            HelperFactory.getHelper().deleteEvent(event)
            onDeleted?.invoke()
            dialog.dismiss()
        }

    }

    /**
     * Strips the extension after the last dot and looks the name up among drawables; getIdentifier
     * returns 0 when no such resource exists. The name must contain a dot, because lastIndexOf
     * returns -1 otherwise and substring then throws.
     */
    fun getDrawableResId(context: Context, iconFileName: String): Int {
        return context.resources.getIdentifier(iconFileName.substring(0, iconFileName.lastIndexOf(".")), "drawable", context.packageName)
    }

    /**
     * Same lookup as getDrawableResId, but in the raw resources.
     */
    fun getRawResId(context: Context, iconFileName: String): Int {
        return context.resources.getIdentifier(iconFileName.substring(0, iconFileName.lastIndexOf(".")), "raw", context.packageName)
    }

    fun setTextWithoutHintAnimation(editText: EditText, text: String?) {
        // TextInputLayout wraps its EditText in an inner frame, which makes it the grandparent.
        // Any other parent layout falls back to a plain setText.
        val textInputLayout = editText.parent.parent as? TextInputLayout
        if (textInputLayout != null) {
            // Turning off the hint animation while setting the text makes the floating hint jump
            // into place rather than animate. It is turned back on afterwards for user edits.
            textInputLayout.isHintAnimationEnabled = false
            editText.setText(text)
            textInputLayout.isHintAnimationEnabled = true
        } else {
            editText.setText(text)
        }
    }

    /**
     * Ignores null, and logs any exception from dismiss instead of rethrowing it.
     */
    fun dismissDialog(dialog: DialogInterface?) {
        if (dialog != null) {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
                DebugLogger.logError(e)
            }

        }
    }

    /**
     * Applies the same null check and exception logging as dismissDialog, for dialog fragments.
     */
    fun dismissDialogFragment(fragment: DialogFragment?) {
        if (fragment != null) {
            try {
                fragment.dismiss()
            } catch (e: Exception) {
                DebugLogger.logError(e)
            }

        }
    }

    /**
     * Returns a new filtered bitmap. createBitmap sizes the result to the rotated bounds, so a
     * 90-degree rotation swaps width and height.
     */
    fun rotateBitmap(bitmap: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Returns source itself when both sides are below 1080. Otherwise it scales the image so the
     * longer side becomes 1080, keeping the aspect ratio with integer division. Example: 4000 by
     * 3000 becomes 1080 by 1080*3000/4000 = 810. A 1080 by 500 image is still copied at the same
     * size.
     */
    fun limitBitmapSize(source: Bitmap): Bitmap {
        val maxSize = 1080

        var outWidth: Int
        var outHeight: Int
        val inWidth = source.width
        val inHeight = source.height
        if (inWidth < maxSize && inHeight < maxSize) {
            return source
        } else if (inWidth == inHeight) {
            outWidth = maxSize
            outHeight = maxSize
        } else if (inWidth > inHeight) {
            outHeight = maxSize * inHeight / inWidth
            outWidth = maxSize
        } else {
            outWidth = maxSize * inWidth / inHeight
            outHeight = maxSize
        }

        return Bitmap.createScaledBitmap(source, outWidth, outHeight, false)
    }

}
