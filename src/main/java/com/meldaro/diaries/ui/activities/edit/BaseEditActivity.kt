/*
 * Runs the shared edit flow for one database entity. setupViews titles the screen and calls
 * populateViews. The save item calls isValid, then persistEntity, and returns the entity; the
 * delete item asks for confirmation before deleteEntity. Subclasses fill in the abstract members
 * and may use the spinner, title and photo helpers, which expect views with the ids edit_category,
 * edit_profile and edit_title. Photos come from a bottom sheet choice through the camera, after a
 * runtime permission request, or through the gallery. onActivityResult decodes, rotates and
 * shrinks them before handing them to onPhotoPicked.
 */
package com.meldaro.diaries.ui.activities.edit

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import com.meldaro.diaries.adapters.CategoriesAdapter
import com.meldaro.diaries.adapters.ProfileArrayAdapter
import com.meldaro.diaries.avatarpicker.PhotoPickerBottomSheet
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Category
import com.meldaro.diaries.entities.Entity
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.DebugLogger
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.listeners.PositionCallback
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.BaseActivity
import java.io.File
import kotlin.reflect.KClass

/**
 * Edit screen for one entity: subclasses set entity before super.onCreate, fill the views in
 * populateViews and copy them back in isValid. Save returns RESULT_OK with the entity under
 * "entity"; delete returns 999.
 */
abstract class BaseEditActivity<T : Entity> : BaseActivity() {

    /**
     * setupViews and onCreateOptionsMenu read this, so using it before a subclass assigns it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var entity: T

    /**
     * Null until the menu is created; after that subclasses can change its items through
     * getOptionsMenu.
     */
    private var optionsMenu: Menu? = null

    abstract fun getEntityClass(): KClass<T>

    abstract fun getEditTitleResId(): Int

    abstract fun getNewTitleResId(): Int

    abstract fun getDeleteMessage(): String

    abstract fun populateViews(entity: T)

    /**
     * Copies the views into the entity; false keeps the screen open.
     */
    abstract fun isValid(entity: T): Boolean

    open fun getSpinnerCategories(): List<Category> = HelperFactory.helper.categories

    /**
     * Label of the "no category" entry (id -2) of the category spinner.
     */
    open fun getNoCategoryText(): String = getString(R.string.reminder_no_category)

    /**
     * A new entity has no saved row, so the delete item is hidden.
     */
    open fun canDelete(entity: T): Boolean = !entity.isNew

    fun getOptionsMenu(): Menu? = optionsMenu

    override fun setupViews() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(if (entity.isNew) getNewTitleResId() else getEditTitleResId())
        populateViews(entity)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_edit, menu)
        // canDelete is read only here, when the menu is built, so later changes to the entity do
        // not update the item.
        menu.findItem(R.id.edit_delete).isVisible = canDelete(entity)
        optionsMenu = menu
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.edit_save -> {
                // An invalid entity keeps the screen open, and the press is still consumed.
                if (isValid(entity)) {
                    persistEntity(entity)
                    // The result is set only after persistEntity returns, so the caller receives
                    // the entity as it was stored.
                    setResult(RESULT_OK, Intent().putExtra("entity", entity))
                    finish()
                }
                return true
            }
            R.id.edit_delete -> {
                AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                    .setMessage(getDeleteMessage())
                    .setNegativeButton(R.string.dialog_button_cancel, null)
                    .setPositiveButton(R.string.common_delete) { _, _ ->
                        deleteEntity()
                        setResult(999)
                        finish()
                    }
                    .show()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Subclasses override this to store more than the row; EditNoteActivity saves twice, around
     * writing its photo files.
     */
    protected open fun persistEntity(entity: T) {
        HelperFactory.helper.createOrUpdate(entity, getEntityClass())
    }

    protected open fun deleteEntity() {
        HelperFactory.helper.delete(entity, getEntityClass())
    }

    /**
     * Fills edit_category with the category tree; addNoneCategory puts the "no category" entry
     * (id -2) first. addUndefinedCategory preselects, for a new entity, the category of the last
     * saved event (-2 when it had none; nothing when there are no events).
     */
    fun initCategoriesSpinner(addNoneCategory: Boolean, addUndefinedCategory: Boolean = false) {
        val spinner = findViewById<Spinner>(R.id.edit_category)
        // Each call installs a new adapter whose no-category label comes from this activity's
        // getNoCategoryText, so subclasses can rename that entry.
        spinner.adapter = object : CategoriesAdapter(this, getSpinnerCategories(), addNoneCategory) {
            override fun getNoCategoryText(): String = this@BaseEditActivity.getNoCategoryText()
        }
        // An existing entity keeps the adapter's first entry selected until the subclass selects
        // its own category.
        if (addUndefinedCategory && entity.isNew) {
            ViewUtils.selectSpinnerItemById(spinner, HelperFactory.helper.getLastCategoryId())
        }
    }

    /**
     * Fills edit_profile with all profiles; a new entity starts on the current profile.
     */
    fun initProfileSpinner() {
        val spinner = findViewById<Spinner>(R.id.edit_profile)
        spinner.adapter = object : ProfileArrayAdapter(this, HelperFactory.helper.profiles) {
            // Spinner rows use the item_profile layout.
            override val layoutId: Int = R.layout.item_profile
        }
        // An existing entity's profile is left for the subclass to select, as EditNoteActivity
        // does.
        if (entity.isNew) {
            ViewUtils.selectSpinnerItemById(spinner, AppPreferences.getCurrentProfile(this))
        }
    }

    fun validateTitle(): Boolean {
        val title = findViewById<EditText>(R.id.edit_title)
        // Whitespace-only text counts as empty. The error appears on the field, and focus moves to
        // it.
        if (title.text.isNullOrBlank()) {
            title.error = getString(R.string.edit_title_empty)
            title.requestFocus()
            return false
        }
        return true
    }

    /**
     * Offers camera or gallery; the chosen photo arrives in onPhotoPicked.
     */
    fun showPhotoPicker() {
        val sheet = PhotoPickerBottomSheet()
        sheet.listener = object : PositionCallback {
            override fun onPositionChanged(oldPosition: Int) {
                // The sheet reports the chosen option through onPositionChanged: cameraCode opens
                // the camera, and any other value opens the gallery.
                if (oldPosition == PhotoPickerBottomSheet.cameraCode) openCamera() else openGallery()
            }
        }
        sheet.show(supportFragmentManager, "com.meldaro.diaries.fragment_dialog")
    }

    /**
     * Receives a camera or gallery photo, already turned upright and limited in size.
     */
    protected open fun onPhotoPicked(photo: Bitmap) {}

    /**
     * A single fixed cache file, so each camera shot overwrites the last; onActivityResult reads
     * the same path back.
     */
    private val cameraFile: File
        get() = File(cacheDir, "camera_photo.jpg")

    private fun openCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The request uses cameraCode, so onRequestPermissionsResult can call openCamera again
            // once permission is granted.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), PhotoPickerBottomSheet.cameraCode)
            return
        }
        // The camera app writes into the file through a FileProvider content URI; getUriForFile
        // throws unless a provider is declared with the authority packageName plus .file.provider.
        val uri = FileProvider.getUriForFile(this, "$packageName.file.provider", cameraFile)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startPicker(intent, PhotoPickerBottomSheet.cameraCode)
    }

    private fun openGallery() {
        startPicker(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PhotoPickerBottomSheet.galleryCode)
    }

    /**
     * When no app handles the intent, the error is logged and nothing else happens.
     */
    private fun startPicker(intent: Intent, requestCode: Int) {
        try {
            startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            DebugLogger.logError(e)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PhotoPickerBottomSheet.cameraCode) {
            // An empty grantResults, as with an interrupted request, counts as denied and shows
            // the snackbar.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            } else {
                ViewUtils.showSnackbar(findViewById<View>(android.R.id.content), getString(R.string.error_permission_denied), true)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick delivers nothing to onPhotoPicked.
        if (resultCode != RESULT_OK) return
        try {
            val photo = when (requestCode) {
                // decodeFile gives null for a missing or unreadable file, and then no photo is
                // passed on. The EXIF rotation is applied so the bitmap ends up upright; for
                // example, a portrait shot stored sideways is turned by 90 degrees.
                PhotoPickerBottomSheet.cameraCode -> BitmapFactory.decodeFile(cameraFile.path)?.let {
                    ViewUtils.rotateBitmap(it, ExifInterface(cameraFile.path).rotationDegrees.toFloat())
                }
                // The gallery's content URI is read through the content resolver, and use closes
                // the stream after decoding.
                PhotoPickerBottomSheet.galleryCode -> data?.data?.let { uri ->
                    contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                }
                else -> null
            }
            if (photo != null) {
                onPhotoPicked(ViewUtils.limitBitmapSize(photo))
            }
        } catch (e: Exception) {
            DebugLogger.logError(e)
        }
    }
}
