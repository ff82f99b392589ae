/*
 * Edits a Note on top of BaseEditActivity. populateViews loads the note's fields and any existing
 * slot photos into the spinners, text fields, calendar and the in-memory photos list. The date
 * picker and the photo adapter change that state while the screen is open. isValid copies
 * everything back into the note. persistEntity saves the note, rewrites its photo folder from the
 * list, then saves again with the slot names. onCreate must assign entity from the intent before
 * calling super.
 */
package com.meldaro.diaries.ui.activities.edit

import android.app.DatePickerDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.adapters.CategoriesAdapter
import com.meldaro.diaries.adapters.PhotoPickerAdapter
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Note
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DateFormatter
import com.meldaro.diaries.helpers.DebugLogger
import com.meldaro.diaries.helpers.ViewUtils
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar

/**
 * Creates or edits a note: profile, category, title, description, date and up to four photos,
 * kept as photo1.jpg to photo4.jpg in dataDir/notes/<note id>/.
 */
class EditNoteActivity : BaseEditActivity<Note>() {

    /**
     * Holds the note's date. A new note starts at the current time; the picker changes only year,
     * month and day and keeps the time of day.
     */
    private val calendar: Calendar = Calendar.getInstance()
    /**
     * Photos in slot order. persistEntity writes them as photo1.jpg onward, so removing one shifts
     * the later ones down a number.
     */
    private val photos = ArrayList<Bitmap>()
    private lateinit var photoAdapter: PhotoPickerAdapter

    override fun getEntityClass() = Note::class

    override fun getEditTitleResId() = R.string.activity_note_edit

    override fun getNewTitleResId() = R.string.activity_note_new

    override fun getLayoutId() = R.layout.activity_edit_note

    override fun getDeleteMessage(): String = getString(R.string.delete_note_warning)

    /**
     * Built from note.id, so it is used only for a loaded note or after the note has been saved.
     */
    private fun getNoteFolder(note: Note) =
        File(applicationInfo.dataDir + File.separator + "notes" + File.separator + note.id)

    override fun populateViews(note: Note) {
        initProfileSpinner()
        initCategoriesSpinner(true)

        if (!note.isNew) {
            ViewUtils.selectSpinnerItem(findViewById(R.id.edit_profile), note.profile)
            // A note without category keeps the "no category" entry, which is first.
            ViewUtils.selectSpinnerItem(findViewById(R.id.edit_category), note.category)
            ViewUtils.setTextWithoutHintAnimation(findViewById(R.id.edit_title), note.title)
            findViewById<EditText>(R.id.edit_description).setText(note.description)
            note.date?.let { calendar.time = it }

            val folder = getNoteFolder(note)
            val slots = arrayOf(note.photoFirst, note.photoSecond, note.photoThird, note.photoFourth)
            // A slot counts only if its field is set and its file exists. For example, with
            // photoFirst and photoThird set, photo1.jpg and photo3.jpg load as list items 0 and 1
            // and are saved back as photo1.jpg and photo2.jpg.
            slots.forEachIndexed { index, slot ->
                val file = File(folder, "photo${index + 1}.jpg")
                if (slot != null && file.exists()) {
                    BitmapFactory.decodeFile(file.path)?.let { photos.add(it) }
                }
            }
        } else {
            ViewUtils.selectSpinnerItemById(findViewById(R.id.edit_category), HelperFactory.helper.getLastCategoryNoteId())
        }

        val dateView = findViewById<TextView>(R.id.edit_date)
        dateView.setOnClickListener {
            DatePickerDialog(this, { _, year, month, day ->
                calendar.set(year, month, day)
                updateDateView()
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }
        updateDateView()

        photoAdapter = PhotoPickerAdapter(this, photos)
        photoAdapter.setItemClickListener(object : PhotoPickerAdapter.PhotoPickerListener {
            override fun onItemClick(view: View, position: Int) {
                // Only the slot after the photos is the picker.
                if (position == photos.size) {
                    showPhotoPicker()
                }
            }

            override fun onCancelClick(view: View, position: Int) {}
        })
        photoAdapter.setCancelListener(object : PhotoPickerAdapter.PhotoPickerListener {
            override fun onItemClick(view: View, position: Int) {}

            override fun onCancelClick(view: View, position: Int) {
                // Ignores a cancel on the picker slot or on a position that no longer exists.
                if (position in photos.indices) {
                    photos.removeAt(position)
                    photoAdapter.notifyDataSetChanged()
                }
            }
        })
        val photoList = findViewById<RecyclerView>(R.id.rv_photo_picker)
        photoList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        photoList.adapter = photoAdapter
    }

    private fun updateDateView() {
        findViewById<TextView>(R.id.edit_date).text = DateFormatter.formatDateWithYear(this, calendar.time)
    }

    override fun onPhotoPicked(photo: Bitmap) {
        // Picks beyond MAX_PHOTOS are dropped without notice.
        if (photos.size < MAX_PHOTOS) {
            photos.add(photo)
            photoAdapter.notifyDataSetChanged()
        }
    }

    /**
     * A note needs a title, a description or a photo.
     */
    override fun isValid(note: Note): Boolean {
        val title = findViewById<EditText>(R.id.edit_title).text.toString()
        val description = findViewById<EditText>(R.id.edit_description).text.toString()
        // validateTitle runs only when there is neither a description nor a photo; a note with a
        // description and a blank title saves with an empty title.
        if (description.isBlank() && photos.isEmpty() && !validateTitle()) {
            return false
        }
        note.title = title
        note.description = description
        note.date = calendar.time
        // These casts rely on the adapters installed by initProfileSpinner and
        // initCategoriesSpinner, which hold Profile and CategorySection items.
        note.profile = findViewById<Spinner>(R.id.edit_profile).selectedItem as Profile
        val category = (findViewById<Spinner>(R.id.edit_category).selectedItem as CategoriesAdapter.CategorySection).category
        // id -2 is the "no category" entry of the spinner
        note.category = if (category.id == -2L) null else category
        return true
    }

    /**
     * The note is saved first so a new one has its id, then its photos are written again from
     * the list and the slots saved.
     */
    override fun persistEntity(entity: Note) {
        super.persistEntity(entity)
        val folder = getNoteFolder(entity)
        // The old folder is wiped so removed photos do not remain. Each kept photo is then
        // re-encoded from its bitmap as JPEG at quality 100.
        Note.deleteNoteFolder(folder)
        folder.mkdirs()
        val names = arrayOfNulls<String>(MAX_PHOTOS)
        photos.forEachIndexed { index, photo ->
            val name = "photo${index + 1}.jpg"
            try {
                FileOutputStream(File(folder, name)).use { photo.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                // A failed write leaves that slot's name null, so the note does not point to a
                // file that was not written.
                names[index] = name
            } catch (e: Exception) {
                DebugLogger.logError(e)
            }
        }
        // Slots after the last photo stay null; for example, two photos give photo1.jpg,
        // photo2.jpg, null and null.
        entity.photoFirst = names[0]
        entity.photoSecond = names[1]
        entity.photoThird = names[2]
        entity.photoFourth = names[3]
        // The second save stores the slot names written above.
        super.persistEntity(entity)
    }

    override fun deleteEntity() {
        // Deletion goes through the helper's deleteNote instead of the generic delete.
        HelperFactory.helper.deleteNote(entity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without a Note extra a new note is created.
        entity = intent.getSerializableExtra("entity") as? Note ?: Note()
        // entity is assigned first because BaseEditActivity's setup reads it.
        super.onCreate(savedInstanceState)
    }

    companion object {
        /**
         * Caps the picks accepted in onPhotoPicked and sizes the slot-name array in persistEntity.
         */
        private const val MAX_PHOTOS = 4
    }
}
