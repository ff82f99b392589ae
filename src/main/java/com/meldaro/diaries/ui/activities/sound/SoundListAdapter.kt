/*
 * Shows the SoundItem list as rows, marks the row at selectedPosition, and owns one MediaPlayer
 * for previews. Each row's click behaviour depends on its SoundType. Persistence is delegated to
 * callbacks on CustomSoundPickerActivity. The activity calls stopPlayback on pause and stop, and
 * it calls selectCustomSound or selectDefaultSound after an import finishes.
 */
package com.meldaro.diaries.ui.activities.sound

import android.Manifest
import android.media.MediaPlayer
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.ViewUtils
import kotlinx.android.synthetic.main.item_custom_sound.view.*

class SoundListAdapter(private val activity: CustomSoundPickerActivity, private val items: List<SoundItem>, private var selectedPosition: Int) : RecyclerView.Adapter<SoundListAdapter.SoundViewHolder>() {

    // Holds the preview of the most recently tapped bundled sound; it is null when nothing is
    // playing.
    private var player: MediaPlayer? = null

    // Index 0 is the USER_SOUND row added first by the activity; the full rebind moves the
    // checkmark there.
    fun selectCustomSound() {
        selectedPosition = 0
        this.notifyDataSetChanged()
    }

    fun selectDefaultSound() {
        selectedPosition = 1
        this.notifyDataSetChanged()
    }

    // Releasing and then nulling makes repeated calls harmless.
    fun stopPlayback() {
        player?.release()
        player = null
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: SoundViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SoundViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return SoundViewHolder(inflater.inflate(R.layout.item_custom_sound, parent, false))
    }

    inner class SoundViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Listeners are reattached on every bind because holders are recycled. pos is captured in
         * each listener for use at click time.
         */
        fun bind(soundItem: SoundItem, pos: Int) {
            itemView.custom_sound_title.text = soundItem.title
            when (soundItem.type) {
                SoundType.NONE -> {
                    itemView.custom_sound_icon.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_none_sound))
                    itemView.setOnClickListener {
                        updateSelection(pos)
                        activity.selectNoneSound()
                    }
                }
                SoundType.DEFAULT -> {
                    itemView.custom_sound_icon.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_default_sound))
                    itemView.setOnClickListener {
                        updateSelection(pos)
                        activity.resetSoundSelection()
                    }
                }
                SoundType.USER_SOUND -> {
                    itemView.custom_sound_icon.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_selected_sound))
                    itemView.setOnClickListener {
                        // This row does not call updateSelection. Its checkmark moves only when
                        // the import succeeds and the activity calls selectCustomSound.
                        stopPlayback()
                        if (AppUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            activity.openSoundPicker()
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // 102 is handled in CustomSoundPickerActivity.onRequestPermissionsResult
                            activity.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 102)
                        }
                    }
                }
                SoundType.APP_SOUND -> {
                    itemView.custom_sound_icon.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_custom_sound))
                    itemView.setOnClickListener {
                        // Stops any running preview before the file copy and the new player start.
                        updateSelection(pos)
                        // key is non-null here because APP_SOUND items take their keys from a
                        // resource array.
                        activity.selectRawSound(ViewUtils.getRawResId(itemView.context, soundItem.key!!), soundItem.title)
                        // A new player replaces the old reference after updateSelection released
                        // it.
                        player = MediaPlayer.create(itemView.context, ViewUtils.getRawResId(itemView.context, soundItem.key))
                        player!!.start()
                    }
                }
            }

            // Every bind sets the indicator explicitly so a recycled view does not keep a stale
            // checkmark.
            if (selectedPosition == pos) {
                itemView.custom_sound_select.visibility = View.VISIBLE
            } else {
                itemView.custom_sound_select.visibility = View.GONE
            }
        }

        /**
         * Notifies the old index before reassigning selectedPosition, because the rebind happens
         * later and by then reads the new value, which hides the old mark. This row's mark is
         * shown at once instead of waiting for a rebind.
         */
        private fun updateSelection(pos: Int) {
            stopPlayback()
            notifyItemChanged(selectedPosition)
            itemView.custom_sound_select.visibility = View.VISIBLE
            selectedPosition = pos
        }
    }

}
