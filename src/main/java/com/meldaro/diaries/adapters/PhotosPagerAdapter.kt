/*
 * Pages through photos by file path in a ViewPager, each page holding a zoomable TouchImageView.
 * The inflated page view itself is the key object for its position, which is why isViewFromObject
 * compares the two and destroyItem removes that view.
 */
package com.meldaro.diaries.adapters

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ortiz.touchview.TouchImageView
import com.meldaro.diaries.habitstracker.R
import java.io.File

class PhotosPagerAdapter(private val context: Context, private val paths: List<String>) : PagerAdapter() {

    override fun destroyItem(container: View, position: Int, obj: Any) {
        (container as ViewPager).removeView(obj as View)
    }

    override fun getCount(): Int {
        return paths.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_note_photo, container, false)
        val imageView = view.findViewById<TouchImageView>(com.meldaro.diaries.R.id.touch_image)
        val file = File(paths[position])
        // The file is decoded at full size each time its page is created. A file that doesn't
        // decode gives a null bitmap and an empty page.
        val bitmap = BitmapFactory.decodeFile(file.path)
        imageView.setImageBitmap(bitmap)
        container.addView(view)
        return view
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }
}
