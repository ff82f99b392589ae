/*
 * Displays saved photos from file paths in a RecyclerView, decoding each file when its row is
 * bound. Row taps go to an optional OnPhotoClickListener along with their adapter position.
 */
package com.meldaro.diaries.adapters

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.habitstracker.R

class PhotoViewAdapter(context: Context, private val paths: ArrayList<String>) :
        RecyclerView.Adapter<PhotoViewAdapter.PhotoViewHolder>() {

    private var listener: OnPhotoClickListener? = null

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return paths.size
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        // The file is decoded at full size on every bind and nothing is cached, so scrolling back
        // to a row decodes it again.
        val bitmap = BitmapFactory.decodeFile(paths[position])
        holder.imageView.apply {
            setImageBitmap(bitmap)
            // This color fills the parts of the frame that a fitted image leaves uncovered.
            setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.background))
            // Images wider than tall are cropped to fill. Portrait and square images are fitted
            // whole. Example: 400x300 is cropped, while 300x400 and 300x300 are fitted. A file
            // that doesn't decode leaves the frame empty.
            scaleType = if (bitmap != null && bitmap.width > bitmap.height) {
                ImageView.ScaleType.CENTER_CROP
            } else {
                ImageView.ScaleType.FIT_CENTER
            }
        }
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): PhotoViewHolder {
        return PhotoViewHolder(inflater.inflate(R.layout.item_photo_view, group, false))
    }

    /**
     * Replacing or clearing the listener affects the next tap, because holders read the field when
     * clicked.
     */
    fun setListener(listener: OnPhotoClickListener?) {
        this.listener = listener
    }

    interface OnPhotoClickListener {

        fun onItemClick(view: View, position: Int)

    }

    inner class PhotoViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        internal val imageView: ImageView = itemView.findViewById(com.meldaro.diaries.R.id.iv_note_info_photo)

        init {
            itemView.setOnClickListener {
                listener?.onItemClick(it, adapterPosition)
            }
        }
    }

}
