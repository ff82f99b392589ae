/*
 * Drives the category screens of the app under Robolectric, from the main activity's menu tab to
 * the categories list and the EditCategoryActivity that the list starts. Each test has
 * openCategories set the main and list fields before any other helper runs. The editor is rebuilt
 * from the intent the main activity recorded, while the main activity is paused, and the main
 * activity is resumed once the editor finishes. Rows are read from CategoriesAdapter as
 * tab-indented names. The tests cover adding, renaming and deleting, reattaching children when
 * their parent is deleted, and the editor refusing an empty title.
 */
package com.meldaro.diaries.fragments.share

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meldaro.diaries.adapters.CategoriesAdapter
import com.meldaro.diaries.dashboard.main.BasePreferenceFragment
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Category
import com.meldaro.diaries.entities.event.Event
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.MainActivity
import com.meldaro.diaries.ui.activities.edit.EditCategoryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CategoriesFragmentTest {

    /**
     * Set by openCategories. edit pauses and resumes it around each editor.
     */
    private lateinit var main: ActivityController<MainActivity>
    /**
     * The categories recycler inside the main activity. rows and tapRow read it, so openCategories
     * must run first.
     */
    private lateinit var list: RecyclerView

    @Before
    fun passTutorial() {
        // Runs before each test, ahead of building MainActivity.
        AppPreferences.setTutorialShown(RuntimeEnvironment.getApplication())
    }

    /**
     * Runs every task queued on the paused main looper. Fragment changes and clicks take effect
     * only after this call.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The main screen on its menu tab, then the menu's categories entry. */
    private fun openCategories() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = main.get()
        // Selecting the menu tab swaps the container's fragment. Without it, the cast on the next
        // line fails.
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_menu
        idle()
        val menu = activity.supportFragmentManager.findFragmentById(R.id.container) as BasePreferenceFragment
        // Opening the categories entry keeps the list inside the same activity, so the next line
        // can find it with findViewById.
        menu.findPreference(activity.getString(R.string.key_menu_categories)).performClick()
        idle()
        list = activity.findViewById(R.id.entity_recycler)
    }

    private fun menuAction(activity: Activity, id: Int) {
        // Fires the toolbar item as if it had been tapped, then drains the looper so its effects
        // are visible.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
        idle()
    }

    /** The rows of the tree as the list shows them (children indented). */
    private fun rows(): List<String> {
        val adapter = list.adapter as CategoriesAdapter
        // Reads every adapter item, not only the ones on screen. A child of "Pets" reads
        // "\t\tDog", two tabs per level.
        return (0 until adapter.itemCount).map { (adapter.getItem(it) as CategoriesAdapter.CategorySection).category.nameWithPaddings }
    }

    private fun tapRow(text: String) {
        // indexOf gives -1 for an absent row, and then the !! below throws.
        val position = rows().indexOf(text)
        list.scrollToPosition(position)
        // scrollToPosition only takes effect on the next layout. Measuring and laying out at
        // 480x800 binds a holder at that position, which findViewHolderForAdapterPosition needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** Runs the editor the main screen started and comes back to the list. */
    private fun edit(action: (EditCategoryActivity) -> Unit) {
        // Takes the intent from the shadow's queue of started activities, so exactly one start
        // must precede each edit call.
        val started: Intent = shadowOf(main.get()).nextStartedActivity
        // The main activity stays paused while the editor runs. Rows are read only after the
        // resume and idle at the end.
        main.pause()
        val editor = Robolectric.buildActivity(EditCategoryActivity::class.java, started).setup().get()
        action(editor)
        idle()
        // The action must end the editor, by a save or a confirmed delete. A rejected save leaves
        // it open and fails here.
        assertTrue(editor.isFinishing)
        main.resume()
        idle()
    }

    private fun selectParent(editor: Activity, parent: Category?) {
        val spinner = editor.findViewById<Spinner>(R.id.edit_category)
        // Picks the entry whose item id is the parent's id. A null parent maps to -2, the id of
        // the no-category entry, as the last test shows for a top-level category. first throws if
        // no entry matches.
        spinner.setSelection((0 until spinner.adapter.count).first { spinner.adapter.getItemId(it) == (parent?.id ?: -2L) })
    }

    /**
     * single throws when zero or several categories have the name, so each test needs names that
     * are unique in the store.
     */
    private fun stored(name: String) = HelperFactory.helper.categories.single { it.name == name }

    @Test
    fun categoryWithChildIsAddedEditedAndDeleted() {
        openCategories()

        menuAction(main.get(), R.id.edit_add)
        edit { editor ->
            editor.findViewById<EditText>(R.id.edit_title).setText("Pets")
            menuAction(editor, R.id.edit_save)
        }
        val pets = stored("Pets")
        // A category saved without choosing a parent is stored with a null parent.
        assertEquals(null, pets.parent)

        menuAction(main.get(), R.id.edit_add)
        edit { editor ->
            editor.findViewById<EditText>(R.id.edit_title).setText("Dog")
            selectParent(editor, pets)
            menuAction(editor, R.id.edit_save)
        }
        assertEquals(pets.id, stored("Dog").parent!!.id)
        // The child is listed right after its parent, one level in. Together they are the last two
        // rows.
        assertEquals(listOf("Pets", "\t\tDog"), rows().takeLast(2))

        // Tapping a row opens its editor with the title and the parent already filled in, as the
        // asserts below check.
        tapRow("\t\tDog")
        edit { editor ->
            val spinner = editor.findViewById<Spinner>(R.id.edit_category)
            assertEquals(pets.id, spinner.selectedItemId)
            assertEquals("Dog", editor.findViewById<EditText>(R.id.edit_title).text.toString())
            editor.findViewById<EditText>(R.id.edit_title).setText("Puppy")
            menuAction(editor, R.id.edit_save)
        }
        assertEquals(listOf("Pets", "\t\tPuppy"), rows().takeLast(2))

        tapRow("Pets")
        edit { editor ->
            menuAction(editor, R.id.edit_delete)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // Deleting Pets after confirming the dialog removes it from the store, and its child is
        // kept.
        assertTrue(HelperFactory.helper.categories.none { it.name == "Pets" })
        assertEquals(null, stored("Puppy").parent)
        // The orphaned child moves to the top level, so it shows with no tabs and is listed last.
        assertEquals("Puppy", rows().last())
    }

    @Test
    fun deletingAMiddleCategoryMovesItsChildrenToItsParentAndDropsItsEvents() {
        // Expects a category named Health to exist before the test writes anything. It builds
        // Health > Teeth > Floss, with one event on Teeth and one on Health, before opening the
        // screen so the list shows them.
        val health = stored("Health")
        val teeth = Category("Teeth", health)
        HelperFactory.helper.create(teeth, Category::class)
        HelperFactory.helper.create(Category("Floss", teeth), Category::class)
        HelperFactory.helper.create(Event(category = teeth), Event::class)
        HelperFactory.helper.create(Event(category = health), Event::class)
        openCategories()

        tapRow("\t\tTeeth")
        edit { editor ->
            menuAction(editor, R.id.edit_delete)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // the warning counts the events that go with it
            assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.endsWith(": 1"))
            // With one event on Teeth and one on Health, the count the warning must show is 1.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // Floss moves up to Teeth's parent. Only Health's event survives, so the event Teeth held
        // is deleted rather than moved.
        assertEquals(health.id, stored("Floss").parent!!.id)
        assertEquals(listOf(health.id), HelperFactory.helper.getDao(Event::class.java).queryForAll().map { it.category?.id })
        assertTrue(rows().contains("\t\tFloss"))
        // The trim catches "Teeth" at any indent level.
        assertTrue(rows().none { it.trim() == "Teeth" })
    }

    @Test
    fun editorKeepsACategoryWithoutTitleOpenAndOffersNoCategoryAsItsOwnParent() {
        val health = stored("Health")
        openCategories()

        tapRow("Health")
        val started: Intent = shadowOf(main.get()).nextStartedActivity
        val editor = Robolectric.buildActivity(EditCategoryActivity::class.java, started).setup().get()
        val spinner = editor.findViewById<Spinner>(R.id.edit_category)
        assertTrue((0 until spinner.adapter.count).none { spinner.adapter.getItemId(it) == health.id })
        assertEquals(-2L, spinner.selectedItemId)

        editor.findViewById<EditText>(R.id.edit_title).setText("")
        menuAction(editor, R.id.edit_save)
        assertFalse(editor.isFinishing)
        assertTrue(editor.findViewById<EditText>(R.id.edit_title).error != null)
        assertEquals("Health", stored("Health").name)
    }
}
