/*
 * Shows a note's photos full screen in a swipeable pager. It reads the note from the intent and
 * collects up to four files, photo1.jpg to photo4.jpg, from the note's folder under the app data
 * directory. The pager then opens at the requested index.
 */
package com.meldaro.diaries.ui.activities.notes

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.meldaro.diaries.adapters.PhotosPagerAdapter
import com.meldaro.diaries.entities.Note
import com.meldaro.diaries.habitstracker.R
import kotlinx.android.synthetic.main.activity_note_photo.*
import java.io.File

class NotePhotoActivity : AppCompatActivity() {
    private lateinit var entity: Note
    private var initialPosition = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_note_photo)
        entity = intent.getSerializableExtra("com.meldaro.diaries.note") as Note
        initialPosition = intent.getIntExtra("com.meldaro.diaries.note_photo_position", 0)
        val photos = ArrayList<String>()
        val photosPath = applicationInfo.dataDir + File.separator +
                "notes" + File.separator + entity.id + File.separator
        // A photo is listed only when its field is non-null and its file exists, so indexes close
        // up over gaps, e.g. with only photo1 and photo3 present, index 1 is photo3.jpg.
        if (entity.photoFirst != null) {
            val file = File(photosPath + "photo1.jpg")
            if (file.exists()) photos.add(file.path)
        }
        if (entity.photoSecond != null) {
            val file = File(photosPath + "photo2.jpg")
            if (file.exists()) photos.add(file.path)
        }
        if (entity.photoThird != null) {
            val file = File(photosPath + "photo3.jpg")
            if (file.exists()) photos.add(file.path)
        }
        if (entity.photoFourth != null) {
            val file = File(photosPath + "photo4.jpg")
            if (file.exists()) photos.add(file.path)
        }
        iv_note_photo_back_action.setOnClickListener { finish() }
        note_photo_view_pager.adapter = PhotosPagerAdapter(this, photos)
        note_photo_view_pager.setCurrentItem(initialPosition, false)
        indicator.setViewPager(note_photo_view_pager)
        // With one photo or none the page indicator is hidden.
        indicator.visibility = if (photos.size <= 1) View.GONE else View.VISIBLE
    }
}
