/*
 * Screen that creates or edits a Category through the BaseEditActivity hooks, supplying the entity
 * class, titles, layout and delete text. The category comes from the "entity" intent extra or is
 * created empty. populateViews fills the form, and isValid copies the form back into the category.
 * persistEntity or deleteEntity then stores the result and logs an analytics event. The parent
 * picker lists the categories the base supplies, minus this one.
 */
package com.meldaro.diaries.ui.activities.edit

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.meldaro.diaries.R.id
import com.meldaro.diaries.adapters.CategoriesAdapter
import com.meldaro.diaries.analytics.Analytics
import com.meldaro.diaries.db.support.HelperFactory
import com.meldaro.diaries.entities.Category
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.ui.views.NDSpinner
import kotlin.reflect.KClass

class EditCategoryActivity : BaseEditActivity<Category>() {

    override fun getEntityClass(): KClass<Category> {
        return Category::class
    }

    /**
     * Keeps each category whose id differs from the edited one, so a category is never offered as
     * its own parent, and keeps the base list's order.
     */
    override fun getSpinnerCategories(): List<Category> {
        val categories = super.getSpinnerCategories()
        val retValue = mutableListOf<Category>()
        categories.forEach { category ->
            if (category.id != entity.id) {
                retValue.add(category)
            }
        }
        return retValue
    }

    override fun getEditTitleResId() = R.string.activity_category_edit

    override fun getNewTitleResId() = R.string.activity_category_new

    override fun getLayoutId() = R.layout.activity_edit_category

    /**
     * Builds the warning from the base text plus one line for each kind of active item tied to
     * this category. With 3 reminders and 0 events, the result is the warning, a newline, then the
     * reminders label and ": 3". When both counts are nonzero, an extra newline leaves a blank
     * line before the two count lines.
     */
    override fun getDeleteMessage(): String {
        var deleteNote = getString(R.string.delete_warning_associated)
        val reminders = HelperFactory.helper.getActiveRemindersCountForCategory(entity.id)
        val remindersPresented = reminders != 0L
        val events = HelperFactory.helper.getActiveEventsCountForCategory(entity.id)
        val eventsPresented = events != 0L
        if (remindersPresented && eventsPresented) {
            deleteNote += "\n"
        }
        if (remindersPresented) {
            deleteNote += "\n" + getString(R.string.reminders_remain) + ": $reminders"
        }
        if (eventsPresented) {
            deleteNote += "\n" + getString(R.string.events_remain) + ": $events"
        }
        return deleteNote
    }

    override fun getNoCategoryText() = getString(R.string.edit_category_no_parent)

    override fun populateViews(category: Category) {
        initCategoriesSpinner(true)
        findViewById<TextView>(id.edit_category_title).setText(R.string.edit_category_parent_title)
        val title = findViewById<EditText>(id.edit_title)
        title.setSingleLine(true)
        // A new category keeps the empty form; only a stored one gets its name, comment and parent
        // copied in.
        if (!category.isNew) {
            ViewUtils.setTextWithoutHintAnimation(findViewById(id.edit_title), category.name)
            ViewUtils.setTextWithoutHintAnimation(findViewById(id.edit_comment), category.comment)
            ViewUtils.selectSpinnerItem(findViewById(id.edit_category), category.parent)
        }
    }

    /**
     * Returns false and leaves the category untouched when the title fails validation; otherwise
     * it writes name, parent and comment from the form and returns true. The spinner's selected
     * item is cast to CategorySection, so the adapter must hold items of that type.
     */
    override fun isValid(category: Category): Boolean {
        if (!validateTitle()) {
            return false
        }

        val title = findViewById<EditText>(id.edit_title)
        category.name = title.text.toString()

        val categorySpinner = findViewById<NDSpinner>(id.edit_category)
        val parentCategory = (categorySpinner.selectedItem as CategoriesAdapter.CategorySection).category
        // id -2 is the "no parent" entry of the spinner
        category.parent = if (parentCategory.id == -2L) null else parentCategory

        val comment = findViewById<EditText>(id.edit_comment)
        category.comment = comment.text.toString()
        return true
    }

    override fun persistEntity(entity: Category) {
        // isNew is read before the base save runs, so the tracked action reflects the state on
        // entry.
        Analytics.trackEvent(this, "category", AppUtils.createArgsBundle("edit_actions",
            if (entity.isNew) "added" else "edited"))
        super.persistEntity(entity)
    }

    override fun deleteEntity() {
        HelperFactory.helper.deleteCategory(entity)
        Analytics.trackEvent(this, "category", AppUtils.createArgsBundle("edit_actions", "deleted"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // entity is assigned before super.onCreate, so it is already set when the base onCreate
        // runs. A missing or non-Category extra falls back to a new instance made with the
        // no-argument constructor.
        entity = intent.getSerializableExtra("entity") as? Category
            ?: getEntityClass().java.newInstance()
        super.onCreate(savedInstanceState)
    }
}
