/*
 * Shows picked photos followed by one slot for picking another, as a RecyclerView of at most four
 * cells. The bitmaps list is shared with the caller. Taps go to PhotoPickerListener with the
 * holder's adapter position: onItemClick for any cell and onCancelClick for a photo's cancel
 * button.
 */
package com.meldaro.diaries.adapters

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.habitstracker.R

class PhotoPickerAdapter(context: Context, private val bitmaps: ArrayList<Bitmap>) :
        RecyclerView.Adapter<PhotoPickerAdapter.PhotoPickerViewHolder>() {

    /**
     * Both listeners are optional; with none set, taps do nothing.
     */
    private var itemClickListener: PhotoPickerListener? = null
    private var cancelListener: PhotoPickerListener? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    // The photos plus one picker slot, at most four items
    override fun getItemCount(): Int {
        // Example: 0 photos give 1 cell (picker only). 2 give 3, with the picker at position 2,
        // and 3 give 4, with the picker at 3. 4 or more give 4, with no picker slot, and only the
        // first four photos are shown.
        return if (0 != bitmaps.size) {
            if (bitmaps.size < 3) {
                1 + bitmaps.size
            } else {
                4
            }
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: PhotoPickerViewHolder, position: Int) {
        // A position inside the list shows its photo with a cancel button and no picker
        // background.
        if (bitmaps.isNotEmpty() && position + 1 <= bitmaps.size) {
            holder.photoView.apply {
                setImageBitmap(bitmaps[position])
            }
            holder.pickerIcon.visibility = View.GONE
            holder.cancelButton.visibility = View.VISIBLE
            holder.layout.background = null
        } else if (position == bitmaps.size) {
            holder.layout.background = ContextCompat.getDrawable(holder.itemView.context,
                    R.drawable.photo_picker_background)
            holder.itemView.visibility = View.VISIBLE
            holder.photoView.setImageBitmap(null)
            holder.pickerIcon.visibility = View.VISIBLE
            holder.cancelButton.visibility = View.GONE
        } else {
            holder.itemView.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): PhotoPickerViewHolder {
        val view = inflater.inflate(R.layout.item_photo_picker, group, false)
        return PhotoPickerViewHolder(view)
    }

    fun setCancelListener(listener: PhotoPickerListener?) {
        cancelListener = listener
    }

    fun setItemClickListener(listener: PhotoPickerListener?) {
        itemClickListener = listener
    }

    inner class PhotoPickerViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        internal val layout: FrameLayout = itemView.findViewById(com.meldaro.diaries.R.id.fl_photo_picker)
        internal val pickerIcon: ImageView = itemView.findViewById(com.meldaro.diaries.R.id.ic_photo_picker_photo)
        internal val cancelButton: ImageView = itemView.findViewById(com.meldaro.diaries.R.id.iv_photo_picker_cancel)
        internal val photoView: ImageView = itemView.findViewById(com.meldaro.diaries.R.id.iv_photo_bitmap)

        init {
            // adapterPosition can be RecyclerView.NO_POSITION while an update is pending, so
            // listeners need to check it before indexing bitmaps.
            itemView.setOnClickListener { view1 ->
                itemClickListener?.onItemClick(view1, adapterPosition)
            }
            cancelButton.setOnClickListener { view1 ->
                cancelListener?.onCancelClick(view1, adapterPosition)
            }
        }
    }

    interface PhotoPickerListener {

        fun onItemClick(view: View, position: Int)

        fun onCancelClick(view: View, position: Int)
    }

}
