/*
 * Edits or creates a profile on a screen that reuses the tutorial profile layout, with a
 * TutorialProfileHolder doing the rendering. showProfile wraps the profile in a
 * TutorialProfileItem, loads its stored avatar from app files, binds the holder and restyles the
 * views. saveProfile reads that item's photo, reports analytics, passes the photo to the parent
 * save and, for new profiles, can create default reminders. showProfile must run before
 * saveProfile and deleteEntity, because _profile is lateinit and profileType is dereferenced with
 * !!.
 */
package com.meldaro.diaries.ui.activities.edit

import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.meldaro.diaries.R
import com.meldaro.diaries.tutorial.profile.TutorialProfileHolder
import com.meldaro.diaries.analytics.Analytics
import com.meldaro.diaries.entities.Profile
import com.meldaro.diaries.entities.ProfileType
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.preferences.AppPreferences
import com.meldaro.diaries.ui.activities.setup.DefaultEventsTutorial
import com.meldaro.diaries.ui.activities.tutorial.ui.TutorialProfileItem
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File

class EditProfileActivity : ProfileEditActivity() {

  /**
   * Type as it was when shown, later compared with the saved type; null until showProfile runs.
   */
  private var profileType: ProfileType? = null
  private lateinit var _profile: TutorialProfileItem

  public override fun getScreenName(): String {
    return "profiles"
  }

  public override fun getLayoutId(): Int {
    return com.meldaro.diaries.habitstracker.R.layout.activity_edit_profile_new
  }

  protected override fun deleteEntity() {
    // Clears the analytics property for the shown type before the parent removes the profile.
    Analytics.setProfileProperty(this, profileType!!, false)
    super.deleteEntity()
    Analytics.trackEvent(
      this, "profiles", AppUtils.createArgsBundle("edit_actions", "deleted")
    )
  }

  public override fun getAvatarView(): CircleImageView {
    return findViewById<View>(R.id.tutorial_target_profile).findViewById(R.id.profile_avatar)
  }

  public override fun getNameView(): EditText {
    return findViewById(
      R.id.tutorial_profile_name
    )
  }

  public override fun showProfile(profile: Profile) {
    profileType = profile.type
    // The holder binds this item, and saveProfile later reads its photo.
    _profile = TutorialProfileItem(profile)



    // Load the stored avatar file as the preview photo
    if(!_profile.avatar.isNullOrEmpty()){
      // The avatar is a file name relative to filesDir; decodeFile returns null for an unreadable
      // file, which leaves photo null.
      _profile.photo = BitmapFactory.decodeFile(File(filesDir, _profile.avatar!!).absolutePath)
    }

    val holder = TutorialProfileHolder(
      this,
      null,
      findViewById(R.id.tutorial_profile_root),
      profile.isNew
    )

    holder.bind(_profile)

    ViewUtils.tintDrawable(
      findViewById<ImageView>(R.id.tutorial_profile_configure).drawable,
      ContextCompat.getColor(this, com.meldaro.diaries.habitstracker.R.color.preference_icon)
    )

    // Gives all six type labels and the name field the same dark text colour.
    val color = ContextCompat.getColor(this, com.meldaro.diaries.habitstracker.R.color.text_dark)
    findViewById<View>(R.id.profile_type_1).findViewById<AppCompatTextView>(R.id.profile_name)
      .setTextColor(color)
    findViewById<View>(R.id.profile_type_2).findViewById<AppCompatTextView>(R.id.profile_name)
      .setTextColor(color)
    findViewById<View>(R.id.profile_type_3).findViewById<AppCompatTextView>(R.id.profile_name)
      .setTextColor(color)
    findViewById<View>(R.id.profile_type_4).findViewById<AppCompatTextView>(R.id.profile_name)
      .setTextColor(color)
    findViewById<View>(R.id.profile_type_5).findViewById<AppCompatTextView>(R.id.profile_name)
      .setTextColor(color)
    findViewById<View>(R.id.profile_type_6).findViewById<AppCompatTextView>(R.id.profile_name)
      .setTextColor(color)

    findViewById<EditText>(R.id.tutorial_profile_name).setTextColor(
      color
    )
    // Places the cursor after the existing name so typing appends to it.
    findViewById<EditText>(R.id.tutorial_profile_name)
      .setSelection(findViewById<EditText>(R.id.tutorial_profile_name).text.length)


    // Hidden until the next layout pass, then shown again
    findViewById<ViewGroup>(R.id.tutorial_profile_root).visibility = View.INVISIBLE
    // The posted runnable runs after the current layout pass, so the root shows only once laid
    // out.
    findViewById<ConstraintLayout>(R.id.tutorial_profile_root).post {
      findViewById<ViewGroup>(R.id.tutorial_profile_root).visibility = View.VISIBLE
    }

    findViewById<CheckedTextView>(R.id.create_default_reminders).setOnClickListener {
      // CheckedTextView does not toggle itself on click, so the listener flips the state.
      findViewById<CheckedTextView>(R.id.create_default_reminders).isChecked = !findViewById<CheckedTextView>(R.id.create_default_reminders).isChecked
    }
    findViewById<CheckedTextView>(R.id.create_default_reminders).visibility = View.VISIBLE

  }

  protected override fun saveProfile(profile: Profile) {
    val isNew = profile.isNew
    Analytics.trackEvent(
      this, "profiles", AppUtils.createArgsBundle(
        "edit_actions", if (isNew) "added" else "edited"
      )
    )
    if (isNew) {
      Analytics.setProfileProperty(this, profile.type!!, true)
    } else if (profileType !== profile.type!!) {
      if (profileType != null) {
        Analytics.setProfileProperty(this, profileType!!, false)
      }
      Analytics.setProfileProperty(this, profile.type!!, true)
    }
    // With no new avatar picked, the displayed photo is staged as the temp avatar and flagged as
    // changed, so the parent save stores it.
    if (!isAvatarChanged) {
      if (_profile.photo != null) {
        saveTempAvatar(_profile.photo!!)
        isAvatarChanged = true
      }
    }
    super.saveProfile(profile)

    // Runs only after the parent save; once the default events are created, the callback makes the
    // new profile current.
    if(isNew) {
      val checkbox = findViewById<CheckedTextView>(R.id.create_default_reminders)
      if(checkbox.isChecked){
        DefaultEventsTutorial(
          this, mutableListOf(profile), false
        ){
          AppPreferences.setCurrentProfile(this, profile.id)
        }.execute()
      }
    }

  }

  override fun onResume() {
    super.onResume()
    val menu = getOptionsMenu()
    if (menu != null) {
      val itemDelete = menu.findItem(com.meldaro.diaries.habitstracker.R.id.edit_delete)
      // Refreshes the delete item on every resume; the menu can be null before it is created.
      itemDelete?.isVisible = canDelete(entity)
    }
  }

}
