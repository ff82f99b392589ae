package com.meldaro.diaries.notes

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meldaro.diaries.adapters.CategoriesAdapter
import com.meldaro.diaries.avatarpicker.PhotoPickerBottomSheet
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Note
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.notes.info.NoteInfoFragment
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.recycler.adapters.note.PagedNoteAdapter
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.activities.edit.EditNoteActivity
import com.meldaro.diaries.ui.activities.notes.NoteActivity
import com.meldaro.diaries.ui.activities.notes.NotePhotoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Calendar

/**
 * Notes (J11, J12) and the file provider they share through (J37), driven as a user does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w600dp-h1200dp")
class NotesTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var anna: Profile
    private lateinit var ben: Profile

    @Before
    fun setUp() {
        // The fresh database holds one default profile; a second one shows the list keeps to its own.
        anna = HelperFactory.helper.profiles.first()
        ben = Profile("Ben")
        HelperFactory.helper.createOrUpdate(ben, Profile::class)
        AppPreferences.setTutorialShown(app)
        // Anna is made the current profile, so she is the one whose list is checked.
        AppPreferences.setCurrentProfile(app, anna.id)
        // Background loads run at once, their results arrive when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // FileProvider keeps the roots it read in a static cache, but each test has its own data folder.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A note's photos live in notes/<id> under the app data folder. The tests check that folder
     * for the files and for its removal.
     */
    private fun folder(note: Note) = File(app.applicationInfo.dataDir, "notes/${note.id}")

    private fun notesOf(profile: Profile) = HelperFactory.helper.getAllNotesForProfile(profile.id)

    /** Opens the editor from the main screen's "new note" button. */
    private fun openNewNote(main: MainActivity): Pair<Intent, EditNoteActivity> {
        main.findViewById<View>(R.id.fab_create_note).performClick()
        // Each call consumes the recorded start, so a later call returns the next activity
        // started.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(106, started.requestCode)
        // The editor is built from the intent the main screen actually started, so it gets the
        // extras the app sends.
        return started.intent to Robolectric.buildActivity(EditNoteActivity::class.java, started.intent).setup().get()
    }

    private fun photoBytes(): ByteArray {
        val bytes = ByteArrayOutputStream()
        // A 40 by 30 red PNG gives small bytes that decode, for both the gallery and the camera
        // paths.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, bytes)
        return bytes.toByteArray()
    }

    /** Taps the picker slot, which follows the photos already picked, and then a choice of its sheet. */
    private fun choosePhotoSource(editor: EditNoteActivity, choice: Int) {
        idle()
        val picker = editor.findViewById<RecyclerView>(R.id.rv_photo_picker)
        // The picker slot is always the last child, after the photos picked so far.
        picker.getChildAt(picker.childCount - 1).performClick()
        idle()
        // The cast fails if no sheet was shown under this tag.
        val sheet = editor.supportFragmentManager.findFragmentByTag("com.meldaro.diaries.fragment_dialog") as PhotoPickerBottomSheet
        sheet.dialog!!.findViewById<View>(choice).performClick()
    }

    /** Picks a photo from the gallery through the photo picker sheet. */
    private fun pickPhoto(editor: EditNoteActivity) {
        choosePhotoSource(editor, R.id.bottom_sheet_photo_picker_gallery)
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val uri = Uri.parse("content://media/external/images/media/7")
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(photoBytes()))
        // The picked uri is handed back as the gallery's result. The editor then reads the bytes
        // registered above.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }

    private fun save(editor: EditNoteActivity): Intent? {
        editor.onOptionsItemSelected(RoboMenuItem(R.id.edit_save))
        // Null when the editor refused to save and stayed open.
        return shadowOf(editor).resultIntent
    }

    /** Writes a note in the editor opened from the main screen and hands the result back. */
    private fun writeNote(main: MainActivity, title: String, photo: Boolean, profile: Profile = anna): Note {
        val (intent, editor) = openNewNote(main)
        editor.findViewById<EditText>(R.id.edit_title).setText(title)
        editor.findViewById<EditText>(R.id.edit_description).setText("About $title")
        val profiles = editor.findViewById<Spinner>(R.id.edit_profile)
        // Selects the spinner row holding this profile. first() throws if the profile is not
        // offered.
        profiles.setSelection((0 until profiles.count).first { (profiles.getItemAtPosition(it) as Profile).id == profile.id })
        if (photo) pickPhoto(editor)
        val result = save(editor)!!
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        // Gives the editor's result to the main screen, as returning from the editor does.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, result)
        // The "entity" extra carries the saved note along with its id.
        return result.getSerializableExtra("entity") as Note
    }

    private lateinit var mainController: ActivityController<MainActivity>

    private fun mainActivity(): MainActivity {
        // The controller is kept so a test can pause and resume the main screen later.
        mainController = Robolectric.buildActivity(MainActivity::class.java).setup()
        return mainController.get()
    }

    // J12: a note written in the editor, with a gallery photo, is stored with its photo file; editing keeps it.
    @Test
    fun editorCreatesAndEditsANoteWithAPhoto() {
        val main = mainActivity()
        val written = writeNote(main, "Walk", photo = true)

        val stored = notesOf(anna).single()
        assertEquals(written.id, stored.id)
        assertEquals("Walk", stored.title)
        assertEquals("About Walk", stored.description)
        // The first photo picked is stored under the name photo1.jpg.
        assertEquals("photo1.jpg", stored.photoFirst)
        assertNull(stored.photoSecond)
        assertTrue(File(folder(stored), "photo1.jpg").length() > 0)

        val editor = Robolectric.buildActivity(EditNoteActivity::class.java,
                Intent(app, EditNoteActivity::class.java).putExtra("entity", stored)).setup().get()
        assertEquals("Walk", editor.findViewById<EditText>(R.id.edit_title).text.toString())
        editor.findViewById<EditText>(R.id.edit_title).setText("Long walk")
        val categories = editor.findViewById<Spinner>(R.id.edit_category)
        // Row 2 is used through its own category id, read back below, not through a name.
        categories.setSelection(2)
        val category = (categories.selectedItem as CategoriesAdapter.CategorySection).category
        editor.findViewById<View>(R.id.edit_date).performClick()
        val datePicker = ShadowDialog.getLatestDialog() as DatePickerDialog
        datePicker.updateDate(2024, Calendar.MARCH, 5)
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val result = save(editor)!!.getSerializableExtra("entity") as Note

        val edited = notesOf(anna).single()
        assertEquals("Long walk", edited.title)
        assertEquals(stored.id, result.id)
        assertEquals(category.id, edited.category!!.id)
        val date = Calendar.getInstance().apply { time = edited.date!! }
        assertEquals(listOf(2024, Calendar.MARCH, 5), listOf(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)))
        assertEquals("photo1.jpg", edited.photoFirst)
        assertTrue(File(folder(edited), "photo1.jpg").exists())

        // A new note starts on the category of the last one.
        val (_, next) = openNewNote(main)
        // The new editor must preselect the category saved with the last note.
        assertEquals(category.id, (next.findViewById<Spinner>(R.id.edit_category).selectedItem as CategoriesAdapter.CategorySection).category.id)
    }

    // J11: two notes written in the editor are listed for their profile, open in the pager, edit, share and delete.
    @Test
    fun notesTabListsOpensEditsSharesAndDeletes() {
        val main = mainActivity()
        writeNote(main, "Morning", photo = false)
        val withPhoto = writeNote(main, "Garden", photo = true)
        writeNote(main, "Other profile", photo = false, profile = ben)

        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_notes
        idle()
        val list = main.findViewById<RecyclerView>(R.id.entity_recycler)
        // Two rows, not three: the note written for ben stays out of anna's list.
        assertEquals(2, list.adapter!!.itemCount)
        val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_note_title).text.toString() }
        assertEquals(setOf("Morning", "Garden"), titles.toSet())

        val row = (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.tv_note_title).text == "Garden" }
        row.findViewById<View>(R.id.tv_note_clickable).performClick()
        val open = shadowOf(main).nextStartedActivityForResult
        assertEquals(112, open.requestCode)
        // The pager receives the profile id, which limits its pages to that profile's notes.
        assertEquals(anna.id, open.intent.getLongExtra("com.meldaro.diaries.profile_id", 0))

        val pagerActivity = Robolectric.buildActivity(NoteActivity::class.java, open.intent).setup().get()
        idle()
        val pager = pagerActivity.findViewById<ViewPager>(R.id.activity_note_view_pager)
        // Only the profile's own notes are paged, and the tapped note is shown.
        assertEquals(2, pager.adapter!!.count)
        assertEquals("Garden", pagerActivity.supportActionBar!!.title)
        val page = pagerActivity.supportFragmentManager.fragments.filterIsInstance<NoteInfoFragment>()
                .first { it.view!!.findViewById<TextView>(R.id.tv_note_info_title).text == "Garden" }

        // The photo opens the photo viewer on that photo.
        val photos = page.view!!.findViewById<RecyclerView>(R.id.rv_note_info_photos)
        assertEquals(1, photos.adapter!!.itemCount)
        photos.getChildAt(0).performClick()
        val viewer = shadowOf(pagerActivity).nextStartedActivity
        assertEquals(NotePhotoActivity::class.java.name, viewer.component!!.className)
        val photoActivity = Robolectric.buildActivity(NotePhotoActivity::class.java, viewer).setup().get()
        assertEquals(1, photoActivity.findViewById<ViewPager>(R.id.note_photo_view_pager).adapter!!.count)

        // Share: a send intent carrying the photo through the file provider.
        page.onOptionsItemSelected(RoboMenuItem(R.id.share_button))
        val chooser = shadowOf(pagerActivity).nextStartedActivityForResult.intent
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", stream.scheme)
        assertEquals("com.meldaro.diaries.habitstracker.file.provider", stream.authority)
        // Left open: closing a provider stream needs java.io opened to Robolectric on Java 17.
        assertTrue(app.contentResolver.openInputStream(stream)!!.read() != -1)

        // Edit: the editor opens with the note and its change reaches the pager.
        page.onOptionsItemSelected(RoboMenuItem(R.id.edit_note))
        val edit = shadowOf(pagerActivity).nextStartedActivityForResult
        assertEquals(withPhoto.id, (edit.intent.getSerializableExtra("entity") as Note).id)
        val editor = Robolectric.buildActivity(EditNoteActivity::class.java, edit.intent).setup().get()
        editor.findViewById<EditText>(R.id.edit_title).setText("Rose garden")
        // The saved result goes straight to the pager, which must update both the page and the
        // title.
        shadowOf(pagerActivity).receiveResult(edit.intent, Activity.RESULT_OK, save(editor))
        assertEquals("Rose garden", page.view!!.findViewById<TextView>(R.id.tv_note_info_title).text.toString())
        assertEquals("Rose garden", pagerActivity.supportActionBar!!.title)

        // Delete: the note and its photo folder go, and the pager reports 999.
        page.onOptionsItemSelected(RoboMenuItem(R.id.delete_note))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // 999 is the result code the pager finishes with after a delete. The main screen is handed
        // the same code below.
        assertEquals(999, shadowOf(pagerActivity).resultCode)
        assertTrue(pagerActivity.isFinishing)
        assertEquals(listOf("Morning"), notesOf(anna).map { it.title })
        assertFalse(folder(withPhoto).exists())

        // Back on the main screen the list no longer shows it.
        shadowOf(main).receiveResult(open.intent, 999, null)
        // Pausing and resuming the main screen makes the list reload without the deleted note.
        mainController.pause().resume()
        idle()
        assertEquals(1, list.adapter!!.itemCount)
    }

    // J11: the list follows the profile picked in the profile switcher.
    @Test
    fun switchingProfileListsThatProfilesNotes() {
        val main = mainActivity()
        writeNote(main, "Morning", photo = false)
        writeNote(main, "Other profile", photo = false, profile = ben)
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_notes
        idle()
        val switcher = main.findViewById<RecyclerView>(R.id.profile_switcher)
        (0 until switcher.childCount).map { switcher.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.profile_name).text == "Ben" }.performClick()
        idle()
        val list = main.findViewById<RecyclerView>(R.id.entity_recycler)
        assertEquals(listOf("Other profile"),
                (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_note_title).text.toString() })
    }

    // J12: a note needs a title, a description or a photo; an empty one keeps the editor open.
    @Test
    fun emptyNoteIsNotSaved() {
        val (_, editor) = openNewNote(mainActivity())
        assertNull(save(editor))
        assertFalse(editor.isFinishing)
        assertNotNull(editor.findViewById<EditText>(R.id.edit_title).error)
        assertTrue(notesOf(anna).isEmpty())
    }

    // J12: at most four photos; a photo removed before saving is not stored.
    @Test
    fun editorTakesFourPhotosAndDropsARemovedOne() {
        val (_, editor) = openNewNote(mainActivity())
        repeat(4) { pickPhoto(editor) }
        val picker = editor.findViewById<RecyclerView>(R.id.rv_photo_picker)
        // Four photos fill every slot: no picker slot is left.
        assertEquals(4, picker.adapter!!.itemCount)
        assertTrue((0 until picker.childCount).all { picker.getChildAt(it).findViewById<View>(R.id.ic_photo_picker_photo).visibility == View.GONE })
        // Removes the second photo. The count stays at 4 because the freed place becomes the
        // picker slot at the end, as the next assert shows.
        picker.getChildAt(1).findViewById<View>(R.id.iv_photo_picker_cancel).performClick()
        idle()
        assertEquals(4, picker.adapter!!.itemCount)
        assertEquals(View.VISIBLE, picker.getChildAt(3).findViewById<View>(R.id.ic_photo_picker_photo).visibility)
        save(editor)

        val note = notesOf(anna).single()
        // The kept photos are stored as photo1 to photo3 with no gap. The removed second photo
        // leaves no name and no file behind.
        assertEquals(listOf("photo1.jpg", "photo2.jpg", "photo3.jpg", null),
                listOf(note.photoFirst, note.photoSecond, note.photoThird, note.photoFourth))
        assertEquals(listOf("photo1.jpg", "photo2.jpg", "photo3.jpg"), folder(note).list()!!.sorted())
    }

    // J11/J12: deleting in the editor opened from the pager closes the pager with 999 and removes the photos.
    @Test
    fun deleteInEditorClosesThePagerWith999() {
        val main = mainActivity()
        val note = writeNote(main, "Garden", photo = true)
        val pagerActivity = Robolectric.buildActivity(NoteActivity::class.java, Intent(app, NoteActivity::class.java)
                .putExtra("com.meldaro.diaries.note_id", note.id)
                .putExtra("com.meldaro.diaries.profile_id", anna.id)).setup().get()
        idle()
        val page = pagerActivity.supportFragmentManager.fragments.filterIsInstance<NoteInfoFragment>().single()
        page.onOptionsItemSelected(RoboMenuItem(R.id.edit_note))
        val edit = shadowOf(pagerActivity).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(EditNoteActivity::class.java, edit.intent).setup().get()
        editor.onOptionsItemSelected(RoboMenuItem(R.id.edit_delete))
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(999, shadowOf(editor).resultCode)
        assertTrue(notesOf(anna).isEmpty())
        assertFalse(folder(note).exists())

        // The pager passes the editor's 999 on as its own result and finishes.
        shadowOf(pagerActivity).receiveResult(edit.intent, 999, null)
        assertEquals(999, shadowOf(pagerActivity).resultCode)
        assertTrue(pagerActivity.isFinishing)
    }

    // J11: change_view switches the rows between the normal and the compact layout and back.
    @Test
    fun changeViewSwitchesBetweenNormalAndCompactRows() {
        val main = mainActivity()
        writeNote(main, "Morning", photo = false)
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_notes
        idle()
        val list = main.findViewById<RecyclerView>(R.id.entity_recycler)
        // The view type of a row is its layout id, so the row layout can be compared directly.
        assertEquals(R.layout.item_note, list.getChildViewHolder(list.getChildAt(0)).itemViewType)

        shadowOf(main).clickMenuItem(R.id.change_view)
        idle()
        assertFalse(AppPreferences.isNotesViewModeNormal(app))
        // One note, one row, now in the compact layout.
        assertEquals(1, list.childCount)
        assertEquals(R.layout.item_note_compact, list.getChildViewHolder(list.getChildAt(0)).itemViewType)
        assertEquals("Morning", list.getChildAt(0).findViewById<TextView>(R.id.tv_note_title).text.toString())

        shadowOf(main).clickMenuItem(R.id.change_view)
        idle()
        assertTrue(AppPreferences.isNotesViewModeNormal(app))
        assertEquals(R.layout.item_note, list.getChildViewHolder(list.getChildAt(0)).itemViewType)
    }

    // J11: the list pages 30 notes at a time and loads the next page near its end; a page reaches the
    // list on the main thread, together with its notice.
    @Test
    fun listLoadsTheNextPageNearItsEnd() {
        val calendar = Calendar.getInstance()
        // There are 61 notes, one per earlier day: two full pages of 30 and a last page of 1.
        repeat(61) {
            calendar.add(Calendar.DAY_OF_MONTH, -1)
            HelperFactory.helper.createOrUpdate(Note(anna, "Day $it", null, calendar.time), Note::class)
        }
        val main = mainActivity()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_notes
        idle()
        val list = main.findViewById<RecyclerView>(R.id.entity_recycler)
        assertEquals(30, list.adapter!!.itemCount)
        // Reaching row 29, the last loaded one, triggers the load of the second page.
        list.scrollToPosition(29)
        idle()
        assertEquals(60, list.adapter!!.itemCount)

        // The last page loads on a thread of its own: the list the view reads holds still until it comes back.
        ShadowPausedAsyncTask.overrideExecutor { Thread(it).apply { start(); join() } }
        (list.adapter as PagedNoteAdapter).loadNextPage()
        assertEquals(60, list.adapter!!.itemCount)
        idle()
        assertEquals(61, list.adapter!!.itemCount)
    }

    // J11: a photo file that doesn't decode leaves its frame empty; the note still opens.
    @Test
    fun photoThatDoesNotDecodeLeavesItsFrameEmpty() {
        val note = Note(profile = anna, title = "Walk", date = Calendar.getInstance().time, photoFirst = "photo1.jpg")
        HelperFactory.helper.createOrUpdate(note, Note::class)
        folder(note).apply { mkdirs() }.resolve("photo1.jpg").writeBytes(byteArrayOf(1, 2, 3))
        // As on a device, a file that holds no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val pagerActivity = Robolectric.buildActivity(NoteActivity::class.java, Intent(app, NoteActivity::class.java)
                .putExtra("com.meldaro.diaries.note_id", note.id)
                .putExtra("com.meldaro.diaries.profile_id", anna.id)).setup().get()
        idle()
        val photos = pagerActivity.supportFragmentManager.fragments.filterIsInstance<NoteInfoFragment>().single()
                .view!!.findViewById<RecyclerView>(R.id.rv_note_info_photos)
        assertEquals(1, photos.childCount)
        // The frame still holds a BitmapDrawable, only with a null bitmap. The cast fails if no
        // drawable was set at all.
        assertNull((photos.getChildAt(0).findViewById<ImageView>(R.id.iv_note_info_photo).drawable as BitmapDrawable).bitmap)
    }

    // J11: a note without a photo is shared as plain text.
    @Test
    fun noteWithoutPhotoIsSharedAsText() {
        val note = writeNote(mainActivity(), "Morning", photo = false)
        val pagerActivity = Robolectric.buildActivity(NoteActivity::class.java, Intent(app, NoteActivity::class.java)
                .putExtra("com.meldaro.diaries.note_id", note.id)
                .putExtra("com.meldaro.diaries.profile_id", anna.id)).setup().get()
        idle()
        pagerActivity.supportFragmentManager.fragments.filterIsInstance<NoteInfoFragment>().single()
                .onOptionsItemSelected(RoboMenuItem(R.id.share_button))
        val send = shadowOf(pagerActivity).nextStartedActivityForResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        assertNull(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // The text starts with the title and the description, each followed by a blank line. What
        // follows is not checked.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Morning\n\nAbout Morning\n\n"))
    }

    // J12/J37: the camera is asked for after the permission and writes its photo through the provider's uri.
    @Test
    fun cameraPhotoArrivesThroughTheFileProvider() {
        val (_, editor) = openNewNote(mainActivity())
        choosePhotoSource(editor, R.id.bottom_sheet_photo_picker_camera)
        val request = shadowOf(editor).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The result is delivered by hand after granting. The capture intent is started only after
        // it.
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        val capture = shadowOf(editor).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.meldaro.diaries.habitstracker.file.provider", output.authority)
        // Left open, as above: the stream writes straight to the file.
        app.contentResolver.openOutputStream(output)!!.write(photoBytes())
        // RESULT_OK with no data, since the photo is already in the file behind EXTRA_OUTPUT.
        shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null)
        idle()
        save(editor)
        val note = notesOf(anna).single()
        assertEquals("photo1.jpg", note.photoFirst)
        assertTrue(File(folder(note), "photo1.jpg").exists())
    }

    // J37: every file the code shares gets a content uri from the declared provider.
    @Test
    fun fileProviderServesEveryPathTheCodeShares() {
        val cache = app.cacheDir
        // getUriForFile throws IllegalArgumentException for a file under no declared root. Each
        // file here therefore needs its folder covered by the provider's paths.
        val external = File(android.os.Environment.getExternalStorageDirectory(), "HabitsTracker/habits_backup.data")
        for (file in listOf(File(cache, "share.png"), File(cache, "shareImage.jpg"), File(cache, "tempBackup.data"),
                File(cache, "camera_photo.jpg"), external)) {
            // The authority is built from the package name and must match the one the provider is
            // declared with.
            val uri = FileProvider.getUriForFile(app, "${app.packageName}.file.provider", file)
            assertEquals("content", uri.scheme)
            assertEquals("com.meldaro.diaries.habitstracker.file.provider", uri.authority)
        }
    }
}
