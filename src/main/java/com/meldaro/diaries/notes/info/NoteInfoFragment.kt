/*
 * Shows one diary note: its title, description, date, category, profile avatar and a horizontally
 * paging carousel of up to four photos read from the note's folder under the app data directory.
 * The note arrives as a serialized fragment argument in onCreate, and populateViews then builds
 * every view from it, both on first setup and again after an edit. The options menu deletes the
 * note, opens the editor, or shares text with an optional copy of the first photo written to the
 * cache directory. onActivityResult matches request 106 for the editor and 107 for the share
 * chooser.
 */
package com.meldaro.diaries.notes.info

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import com.meldaro.diaries.adapters.PhotoViewAdapter
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Note
import com.meldaro.diaries.ui.base.BaseFragment
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.helpers.DebugLogger
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.edit.EditNoteActivity
import com.meldaro.diaries.ui.activities.notes.NoteActivity
import com.meldaro.diaries.ui.activities.notes.NotePhotoActivity
import com.meldaro.diaries.ui.support.CircleIndicatorDecoration
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import kotlin.math.roundToInt

/**
 * Acts as the photo adapter's click listener, so a tapped photo opens the full-screen photo
 * activity at that position.
 */
class NoteInfoFragment : BaseFragment(), PhotoViewAdapter.OnPhotoClickListener {

    private lateinit var note: Note
    /**
     * Holds only photo files that exist on disk, in slot order photo1 to photo4, and is refilled
     * on each populateViews; adapter positions index this list, so a missing file shifts later
     * photos down one place.
     */
    private var photoPaths: ArrayList<String> = ArrayList()
    private lateinit var photoViewAdapter: PhotoViewAdapter
    private var snapHelper: PagerSnapHelper = PagerSnapHelper()
    /**
     * Note folder dataDir/notes/<id>/, ending in a separator so file names can be appended
     * directly; it is assigned only when the note has a first photo, and the share branch reads it
     * only under that same condition.
     */
    private lateinit var rootPath: String

    override fun getTitle(): Int
        = R.string.activity_note_info

    override fun getLayoutId(): Int
        = R.layout.fragment_note_info

    override fun setupViews() = populateViews()

    override fun onCreate(bundle: Bundle?) {
        // The note is assigned before super.onCreate runs; if the argument is absent the cast
        // fails here.
        note = arguments?.get("com.meldaro.diaries.note") as Note
        super.onCreate(bundle)
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_note_info, menu)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.delete_note -> {
                AlertDialog.Builder(context, R.style.AppTheme_Dialog)
                        .setMessage(R.string.delete_note_warning)
                        .setNegativeButton(R.string.dialog_button_cancel, null)
                        .setPositiveButton(R.string.common_delete) { _, _ ->
                            HelperFactory.getHelper().deleteNote(note)
                            // Result code 999 is also what onActivityResult forwards when the
                            // editor returns 999.
                            activity!!.setResult(999)
                            activity!!.finish()
                        }
                        .show()
            }
            R.id.edit_note -> {
                val intent = Intent(context, EditNoteActivity::class.java)
                intent.putExtra("entity", note)
                // Request code 106 is matched in onActivityResult to handle the editor's outcome.
                startActivityForResult(intent, 106)
            }
            R.id.share_button -> {
                val intent = Intent(android.content.Intent.ACTION_SEND)

                // An empty title or description adds nothing, and a present one is followed by a
                // blank line; for example, title "Walk" with no description starts the message
                // with "Walk\n\n" and then the promotional text.
                val title = if (note.title.isNullOrEmpty()) "" else "${note.title}\n\n"
                val description = if (note.description.isNullOrEmpty()) "" else "${note.description}\n\n"
                val message: String? = title + description + "${context?.getString(R.string.sharing_text_first_part)} " +
                        "${context?.getString(R.string.app_name)} ${context?.getString(R.string.sharing_text_second_part)} " +
                        "${context?.getString(R.string.link_market, context?.packageName)}"

                // Sharing attaches only the first photo, and whether it does depends on the
                // photoFirst field, not on the file existing.
                if (note.photoFirst != null) {
                    val sourceFile = File(rootPath, "photo1.jpg")
                    val shareFile = File(context!!.cacheDir, "shareImage.jpg")

                    if (!shareFile.exists()) shareFile.createNewFile()

                    val outputStream = FileOutputStream(shareFile)
                    try {
                        val bitmap: Bitmap =
                            BitmapFactory.decodeFile(sourceFile.path)
                        // BitmapFactory returns an immutable bitmap, and a Canvas needs a mutable
                        // one, so the drawing happens on a copy; any exception here, including a
                        // failed decode, is logged and the stream is closed.
                        val workingCopy = bitmap.copy(bitmap.config, true)
                        val canvas = Canvas(workingCopy)
                        val paint = Paint()
                        paint.color = ContextCompat.getColor(context!!, R.color.colorWatermark)
                        paint.strokeWidth = 14f
                        // The text height is one thirteenth of the image height; for example, a
                        // 1300 px tall photo gives 100 px text.
                        val textSize = (workingCopy.height / 13f).roundToInt()
                        paint.textSize = textSize.toFloat()
                        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
                        canvas.drawBitmap(workingCopy, 0f, 0f, paint)
                        var watermark: String?
                        if (!AppPreferences.isPurchased(context!!)) {
                            watermark = context!!.getString(R.string.app_name)
                            canvas.drawText(watermark,
                                    10f, workingCopy.height - 10f - paint.textSize, paint)
                        }

                        // Each share overwrites the same cache file at full JPEG quality.
                        workingCopy.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                        outputStream.flush()
                        outputStream.close()
                    } catch (e: Exception) {
                        DebugLogger.logError(e)
                        outputStream.close()
                    }

                    // The FileProvider authority is the package name plus ".file.provider", and
                    // the read grant lets the receiving app open the cached file through the
                    // content URI.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context!!,
                            "${context!!.packageName}.file.provider", shareFile))
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.type = "*/*"
                } else {
                    intent.type = "text/plain"
                }

                // The subject reuses the title string, including its trailing blank lines.
                intent.putExtra(Intent.EXTRA_SUBJECT, title)
                intent.putExtra(Intent.EXTRA_TEXT, message)

                val shareIntent = Intent.createChooser(intent, context?.getString(R.string.sharing_via_header))
                // Request code 107 makes onActivityResult delete the cached image once the chooser
                // returns.
                startActivityForResult(shareIntent, 107)
            }
            else -> return super.onOptionsItemSelected(menuItem)
        }
        return true
    }

    /**
     * Rebuilds every view from the current note, so calling it again after an edit replaces the
     * photos, text and visibility states.
     */
    fun populateViews() {
        setHasOptionsMenu(true)
        // With no first photo the whole photo frame is hidden, even if later photo fields are set.
        if (note.photoFirst == null) {
            requireView().findViewById<FrameLayout>(R.id.fl_note_info_photos).visibility = View.GONE
        } else {
            requireView().findViewById<FrameLayout>(R.id.fl_note_info_photos).visibility = View.VISIBLE
            photoPaths.clear()
            rootPath = (context!!.applicationInfo.dataDir + File.separator + "notes" + File.separator
                    + note.id + File.separator)

            // Each slot contributes a path only when its note field is non-null and its file
            // exists.
            if (note.photoFirst != null) {
                val file1 = File(rootPath + "photo1.jpg")
                if (file1.exists())
                    photoPaths.add(file1.path)
            }
            if (note.photoSecond != null) {
                val file1 = File(rootPath + "photo2.jpg")
                if (file1.exists())
                    photoPaths.add(file1.path)
            }
            if (note.photoThird != null) {
                val file1 = File(rootPath + "photo3.jpg")
                if (file1.exists())
                    photoPaths.add(file1.path)
            }
            if (note.photoFourth != null) {
                val file1 = File(rootPath + "photo4.jpg")
                if (file1.exists())
                    photoPaths.add(file1.path)
            }

            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            photoViewAdapter = PhotoViewAdapter(context!!, photoPaths)
            photoViewAdapter.setListener(this)
            // The old helper is detached before a new one is attached, because PagerSnapHelper
            // throws if the RecyclerView already has a fling listener from an earlier attach.
            snapHelper.attachToRecyclerView(null)
            snapHelper = PagerSnapHelper()
            snapHelper.attachToRecyclerView(requireView().findViewById(R.id.rv_note_info_photos))
            requireView().findViewById<RecyclerView>(R.id.rv_note_info_photos).layoutManager = layoutManager
            requireView().findViewById<RecyclerView>(R.id.rv_note_info_photos).adapter = photoViewAdapter
            val dotsColor = ContextCompat.getColor(context!!, R.color.white)
            val inactiveColor = ContextCompat.getColor(context!!, R.color.text_grey)
            val indicatorItemDecoration = CircleIndicatorDecoration(dotsColor, inactiveColor)
            // Dots appear only for two or more photos; otherwise the first
            // CircleIndicatorDecoration found is removed, so a redraw after an edit that leaves
            // one photo drops the dots.
            if (photoPaths.size > 1)
                requireView().findViewById<RecyclerView>(R.id.rv_note_info_photos).addItemDecoration(indicatorItemDecoration)
            else {
                val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_note_info_photos)
                for (i in 0 until recyclerView.itemDecorationCount) {
                    val decor = recyclerView.getItemDecorationAt(i)
                    if (decor is CircleIndicatorDecoration) {
                        recyclerView.removeItemDecorationAt(i)
                        break
                    }
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tv_note_info_title).text = note.title
        // The profile and date are asserted non-null, so a note without either throws here.
        ViewUtils.loadAvatar(context!!, note.profile!!, requireView().findViewById<CircleImageView>(R.id.iv_note_info_profile_photo))
        if (!note.description.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_note_info_description).text = note.description
            requireView().findViewById<TextView>(R.id.tv_note_info_description).visibility = View.VISIBLE
        } else
            requireView().findViewById<TextView>(R.id.tv_note_info_description).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_note_info_date).text =
                DateFormatter.formatDate(context!!, note.date!!)
        if (note.category != null) {
            requireView().findViewById<TextView>(R.id.tv_note_info_category).text = note.category!!.name
            requireView().findViewById<TextView>(R.id.tv_note_info_category).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_note_category).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_note_info_category).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_note_category).visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // An editor result of 999 is passed on to the host, and the activity closes.
        if (requestCode == 106 && resultCode == 999) {
            activity!!.setResult(999)
            activity!!.finish()
        }
        if (requestCode == 106 && resultCode == Activity.RESULT_OK) {
            // The edited note replaces the field, the host, which must be a NoteActivity, receives
            // it, and the views are redrawn from it.
            note = data?.getSerializableExtra("entity") as Note
            (activity as NoteActivity).updateNote(note)
            populateViews()
        }
        // Any chooser outcome, including cancel, deletes the cached share image.
        if (requestCode == 107) {
            //delete attach image
            val root = context!!.cacheDir
            val shareImage = File(root, "shareImage.jpg")
            shareImage.delete()
        }
    }

    /**
     * Passes the whole note and the tapped index into photoPaths to the photo activity.
     */
    override fun onItemClick(view: View, position: Int) {
        val intent = Intent(context, NotePhotoActivity::class.java)
        intent.putExtra("com.meldaro.diaries.note", note)
        intent.putExtra("com.meldaro.diaries.note_photo_position", position)
        startActivity(intent)
    }
}
