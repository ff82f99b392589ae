/*
 * Binds a Note to a list row: a first photo loaded from app storage, a more-photos marker, title,
 * description, short date, category and an owner avatar. Each optional part is hidden when its
 * data is empty, so a recycled row does not keep the previous note's content. Tapping the photo
 * opens NotePhotoActivity at the first photo. If the layout has a clickable area, tapping it
 * reports the note to noteListener.
 */
package com.meldaro.diaries.reminders.viewholder

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.meldaro.diaries.entities.Note
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.listeners.entity.NoteActionListener
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.notes.NotePhotoActivity
import java.io.File

class NoteViewHolder(
    view: View,
    val noteListener: NoteActionListener?
) : EntityViewHolder<Note>(view) {

    private val photoView: ImageView = itemView.findViewById(R.id.iv_note_photo)
    private val morePhotosIcon: ImageView = itemView.findViewById(R.id.iv_note_icon_more_photos)
    private val photoContainer: ConstraintLayout = itemView.findViewById(R.id.cl_note_photo)
    private val titleView: TextView = itemView.findViewById(R.id.tv_note_title)
    private val profileAvatarView: ImageView = itemView.findViewById(R.id.iv_note_profile_photo)
    private val descriptionView: TextView = itemView.findViewById(R.id.tv_note_description)
    private val dateView: TextView = itemView.findViewById(R.id.tv_note_date)
    private val categoryIcon: ImageView = itemView.findViewById(R.id.iv_note_category)
    private val categoryView: TextView = itemView.findViewById(R.id.tv_note_category)

    /**
     * Hides both the container and the image; used when the note has no first photo and when that
     * photo's file cannot be decoded.
     */
    private fun hidePhotos() {
        photoContainer.visibility = View.GONE
        photoView.visibility = View.GONE
    }

    override fun bind(item: Note) {
        if (item.photoFirst == null) {
            hidePhotos()
        } else {
            photoContainer.visibility = View.VISIBLE

            // Photos are stored per note id under the app data directory; for id 42, the first one
            // is read from dataDir/notes/42/photo1.jpg.
            val path =
                itemView.context.applicationInfo.dataDir + File.separator + "notes" + File.separator + item.id + File.separator

            val bitmap = BitmapFactory.decodeFile("${path}photo1.jpg")
            // A null bitmap means the file is missing or unreadable, and the container made
            // visible above is hidden again.
            if (bitmap != null) {
                photoView.setImageBitmap(bitmap)
                photoView.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.background
                    )
                )

                photoView.visibility = View.VISIBLE
                // Portrait or square photos are fitted whole only in the normal notes view mode.
                // For example, 600x800 gives FIT_CENTER there, while 800x600, or any photo in the
                // other mode, is cropped to fill.
                photoView.scaleType = when {
                    AppPreferences.isNotesViewModeNormal(itemView.context) && bitmap.width <= bitmap.height -> ImageView.ScaleType.FIT_CENTER
                    else -> ImageView.ScaleType.CENTER_CROP
                }
                photoView.setOnClickListener {
                    val intent = Intent(itemView.context, NotePhotoActivity::class.java).apply {
                        putExtra("com.meldaro.diaries.note", item)
                        putExtra("com.meldaro.diaries.note_photo_position", 0)
                    }
                    ContextCompat.startActivity(itemView.context, intent, null)
                }
            } else {
                hidePhotos()
            }
        }

        // The marker needs both a first and a second photo.
        morePhotosIcon.visibility =
            if (item.photoFirst == null || item.photoSecond == null) View.GONE else View.VISIBLE

        when {
            item.title.isNullOrEmpty() -> {
                titleView.visibility = View.GONE
            }
            else -> {
                titleView.visibility = View.VISIBLE
                titleView.text = item.title
            }
        }

        // When the current profile read with false is -1L, the note's profile must be non-null,
        // because it is asserted with !!.
        if (AppPreferences.getCurrentProfile(itemView.context, false) == -1L) {
            profileAvatarView.visibility = View.VISIBLE
            ViewUtils.loadAvatar(itemView.context, item.profile!!, profileAvatarView)
        } else {
            profileAvatarView.visibility = View.GONE
        }

        when {
            item.description.isNullOrEmpty() -> {
                descriptionView.visibility = View.GONE
            }
            else -> {
                descriptionView.text = item.description
                descriptionView.visibility = View.VISIBLE
            }
        }

        // The note date is required; a null date throws here.
        dateView.text = DateFormatter.formatDateNoYear(itemView.context, item.date!!)

        // Only a null category hides these views; a category with a null name still shows the
        // icon, with empty text.
        if (item.category != null) {
            categoryView.text = item.category!!.name
            categoryView.visibility = View.VISIBLE
            categoryIcon.visibility = View.VISIBLE
        } else {
            categoryView.visibility = View.GONE
            categoryIcon.visibility = View.GONE
        }

        // The clickable view is optional in the layout; when it is absent, no note clicks are
        // reported.
        itemView.findViewById<View?>(R.id.tv_note_clickable)?.setOnClickListener {
            noteListener?.onNoteClick(item)
        }
    }
}
