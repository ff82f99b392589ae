/*
 * Lists categories as a tree, and serves both as a Groupie adapter for a RecyclerView and as a
 * SpinnerAdapter. populate rebuilds the content. Optional marker entries for all, no category and
 * add category surround the real categories, which are ordered depth-first so that each parent is
 * followed by its descendants. Every entry is a one-item Section wrapping a CategorySection, so a
 * flattened position maps straight to one category. The spinner methods read that category back
 * through getItem and show plain names when closed and indented names in the drop-down.
 */
package com.meldaro.diaries.adapters

import android.content.Context
import android.content.Intent
import android.database.DataSetObserver
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SpinnerAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.meldaro.diaries.entities.Category
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.ui.activities.edit.EditCategoryActivity
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.Item
import com.xwray.groupie.Section
import com.xwray.groupie.GroupieViewHolder

open class CategoriesAdapter
/**
 * The three flags choose which marker entries populate adds, and they stay fixed for the adapter's
 * lifetime.
 */
constructor(protected val context: Context,
            list: List<Category> = ArrayList<Category>(),
            private val showNoCategoryItem: Boolean = false,
            private val showAddCategoryItem: Boolean = false,
            private val showAllItem: Boolean = false) : GroupAdapter<GroupieViewHolder>(), SpinnerAdapter {

    init {
        populate(list)
    }

    // Adds the children of the given category (roots when null) depth-first
    private fun addChildren(category: Category?, list: List<Category>) {
        // Children keep their order from list. With a null category, items whose parent or parent
        // id is null match, so those are the roots. Example: with A (root), B (parent A) and C
        // (root), the order is A, B, C. Each level rescans the whole list.
        val children = ArrayList<Category>()
        for (sub in list) {
            if (sub.parent?.id == category?.id) {
                children.add(sub)
            }
        }
        for (child in children) {
            add(toSection(child))
            addChildren(child, list)
        }
    }

    private fun toSection(category: Category): Section {
        val section = Section()
        section.add(CategorySection(category))
        return section
    }

    // The drop-down uses the padded name to show depth. The closed spinner uses the plain name,
    // which must not be null.
    private fun getDisplayName(category: Category, withPaddings: Boolean): String {
        return if (withPaddings) category.nameWithPaddings else category.name!!
    }

    // Open so that subclasses can change the label of the no-category entry.
    protected open fun getNoCategoryText(): String {
        return context.getString(R.string.reminder_no_category)
    }

    // Clears existing groups first, so calling it again replaces the content. Two markers get
    // fixed ids that callers can test for: -2 for no category and -3 for add category. An empty
    // list leaves only the enabled markers.
    fun populate(list: List<Category>) {
        clear()
        if (showAllItem) {
            val filterAll = Category("- " + context.getString(R.string.main_list_filter_all) + " -")
            add(toSection(filterAll))
        }
        if (showNoCategoryItem) {
            val noCategory = Category("- " + getNoCategoryText() + " -")
            noCategory.id = -2L
            add(toSection(noCategory))
        }
        if (!list.isEmpty()) {
            addChildren(null, list)
        }
        if (showAddCategoryItem) {
            val addCategory = Category("- " + context.getString(R.string.edit_add_category) + " -")
            addCategory.id = -3L
            add(toSection(addCategory))
        }
    }

    // Counts flattened Groupie items, which equals the number of entries because each Section
    // holds one item.
    override fun getCount(): Int {
        return itemCount
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {

    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView: View? = convertView
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_drop_down, parent, false)
        }
        val view = convertView.findViewById<TextView>(android.R.id.text1)
        // The cast holds because every item that populate adds is a CategorySection.
        val item = getItem(position) as CategorySection
        view.text = getDisplayName(item.category, true)
        view.setTextColor(ContextCompat.getColor(context, R.color.text_dark))
        return convertView
    }

    // Returns the id given to the Item constructor, which is the category's id, so markers report
    // the ids set in populate.
    override fun getItemId(position: Int): Long {
        val item = getItem(position)
        return item.id
    }

    override fun registerDataSetObserver(observer: DataSetObserver) {

    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView: View? = convertView
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_drop_down, parent, false)
        }
        val view = convertView.findViewById<TextView>(android.R.id.text1)
        val item = getItem(position) as CategorySection
        view.text = getDisplayName(item.category, false)
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.default_text_size))
        convertView.setPadding(0, 0, 0, 0)
        return convertView
    }

    override fun isEmpty(): Boolean {
        return count == 0
    }

    // There is one view type because getView and getDropDownView both inflate the same layout.
    override fun getViewTypeCount(): Int {
        return 1
    }

    // In the list, each row shows the padded name. Tapping it opens EditCategoryActivity with the
    // category under the extra key entity.
    class CategorySection(val category: Category) : Item<GroupieViewHolder>(category.id) {

        override fun getLayout(): Int {
            return R.layout.item_category
        }

        override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            val holderView = viewHolder.itemView
            val title = holderView.findViewById<TextView>(com.meldaro.diaries.R.id.category_title)
            title.text = category.nameWithPaddings
            viewHolder.itemView.setOnClickListener {
                val context = viewHolder.itemView.context
                val editCategory = Intent(context, EditCategoryActivity::class.java)
                editCategory.putExtra("entity", category)
                viewHolder.itemView.context.startActivity(editCategory)
            }
        }
    }
}
