/*
 * Shows a bottom sheet with a grid of avatar images, three per row, and passes the name of the
 * tapped avatar to a listener. The base class inflates the layout and calls initContentView. That
 * method takes the avatar names from the profile type in the "entity" argument, or from the
 * default resource array, and gives them to AvatarAdapter. The adapter puts a camera cell first
 * and turns each name into a drawable through ViewUtils. On a click it dismisses the sheet and
 * then passes the name on. A hint line stays visible until the preferences report the avatar hint
 * as handled.
 */
package com.meldaro.diaries.avatarpicker

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.entities.ProfileType
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.listeners.Consumer
import com.meldaro.diaries.preferences.AppPreferences

class AvatarPickerSheet : BaseBottomSheetDialog() {

    private var cache: HashMap<*, *>? = null
    /**
     * Set through setListener; if it is still null when a cell is tapped, the sheet closes and the
     * choice goes nowhere.
     */
    private var listener: Consumer<String?>? = null

    override fun getLayoutResId(): Int {
        return R.layout.bottom_sheet_list
    }

    private fun dispatchSelection(ava: String) {
        if (listener != null) {
            listener!!.accept(ava)
        }
    }

    fun setListener(listener: Consumer<String?>?) {
        this.listener = listener
    }

    override fun initContentView(v: View) {
        val entityRecycler = v.findViewById<RecyclerView>(com.meldaro.diaries.R.id.entity_recycler)
        entityRecycler.layoutManager = GridLayoutManager(context, 3)
        val listHint = v.findViewById<TextView>(com.meldaro.diaries.R.id.bottom_sheet_list_hint)
        // context!! requires the fragment to be attached when the content view is built.
        listHint.visibility = if (AppPreferences.isAvatarHintHandled(context!!)) {
            View.GONE
        } else {
            listHint.text = v.context.getString(R.string.bottom_sheet_ava_tutorial)
            View.VISIBLE
        }
        // A missing argument, or one that is not a ProfileType, becomes null through the safe cast
        // and falls back to the default avatar array.
        val profileType = arguments?.getSerializable("entity") as? ProfileType
        val avatars = ArrayList<String>()
        if (profileType == null) {
            avatars.addAll(resources.getStringArray(R.array.profile_avatars))
        } else {
            avatars.addAll(profileType.getAvas(context!!))
        }
        entityRecycler.adapter = AvatarAdapter(avatars, this)
    }


    override fun clearCache() {
        if (cache != null) {
            cache!!.clear()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }


    class AvatarAdapter(private val avatars: ArrayList<String>, private val sheet: AvatarPickerSheet) : RecyclerView.Adapter<AvatarViewHolder>() {

        /**
         * This inserts into the caller's own list and moves every avatar down one position, so 9
         * names give 10 cells, with the camera at position 0.
         */
        init {
            // The first cell always offers taking a photo
            avatars.add(0, "ava_camera.png")
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarViewHolder {
            val view = View.inflate(parent.context, R.layout.item_avatar, null)
            return AvatarViewHolder(view)
        }

        override fun onBindViewHolder(holder: AvatarViewHolder, position: Int) {
            val ava = avatars[position]
            val imageView = holder.avatarView
            val context = holder.itemView.context
            imageView.setImageResource(ViewUtils.getDrawableResId(context, ava))
            // The lambda captures this position's name; the sheet is dismissed before the listener
            // gets it.
            holder.itemView.setOnClickListener {
                sheet.dismiss()
                sheet.dispatchSelection(ava)
            }
        }

        override fun getItemCount(): Int {
            return avatars.size
        }
    }

    class AvatarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView: ImageView = view.findViewById<ImageView>(R.id.item_avatar)

    }
}
