/*
 * Binds one profile card in an adapter list where the user picks a profile type, a name and an
 * avatar. With more than one type, bind fills six type views. Tapping one runs TypeChoiceListener,
 * which records the type, stacks the other views onto the profile_type_2 slot through
 * layoutProfileViews, reveals the name, photo and remove controls through showOrHideView and
 * shrinks the card with animateItemHeight; the configure button reverses all three. The expanded
 * flag is the state these methods share. The position tags that layoutProfileViews writes must
 * exist before animateItemHeight first measures. With a single type the card skips the picker and
 * shows the Other type directly.
 */
package com.meldaro.diaries.tutorial.profile

import android.animation.ValueAnimator
import android.graphics.BitmapFactory
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.google.android.material.textfield.TextInputLayout
import com.meldaro.diaries.R
import com.meldaro.diaries.reminders.viewholder.EntityViewHolder
import com.meldaro.diaries.components.other.SimpleTextWatcher
import com.meldaro.diaries.entities.ProfileType
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.analytics.Analytics
import com.meldaro.diaries.ui.activities.edit.EditProfileActivity
import com.meldaro.diaries.ui.activities.edit.ProfileEditActivity
import com.meldaro.diaries.ui.activities.tutorial.ui.TutorialProfileItem
import de.hdodenhof.circleimageview.CircleImageView

/**
 * A null adapter means an avatar tap records nothing on an adapter and the remove button stays
 * hidden, since both paths check the adapter first; showDefaultReminders is read only in
 * multi-type mode.
 */
class TutorialProfileHolder(
    val activity: ProfileEditActivity,
    val adapter: ProfileCardAdapter?,
    view: View,
    private val showDefaultReminders: Boolean,
) :
    EntityViewHolder<TutorialProfileItem>(view) {
    /**
     * Assigned at the start of every bind; the click listeners and the name watcher read this
     * field when they fire, so they act on whichever item is bound at that moment.
     */
    lateinit var profile: TutorialProfileItem
    /**
     * True once a type is chosen and the type views sit stacked on the profile_type_2 slot with
     * their names faded; false while all six are spread out for choosing.
     */
    private var expanded: Boolean = false
    /**
     * Created on the first bind only, so a reused holder never adds a second watcher to the same
     * EditText.
     */
    private var nameWatcher: TextWatcher? = null
    /**
     * -1 means not yet measured; animateItemHeight computes the value once and reuses it for every
     * later grow or shrink.
     */
    private var heightOffset = -1

    /**
     * The immediately flag means "apply at once" when true and "run an animation" when false; callers
     * pass true from posted runnables and false from click handlers.
     */
    private fun layoutProfileViews(root: View, views: Array<View>, immediately: Boolean) {

        // The slot's position is read at call time, so the item must already have been laid out
        // for these coordinates to be meaningful.
        val xSelected: Float = root.findViewById<View>(R.id.profile_type_2).x
        val ySelected: Float = root.findViewById<View>(R.id.profile_type_2).y

        for (view in views) {

            // Remember the initial positions of the views
            if (view.getTag(com.meldaro.diaries.habitstracker.R.id.view_x) == null) {
                view.setTag(com.meldaro.diaries.habitstracker.R.id.view_x, view.x)
                view.setTag(com.meldaro.diaries.habitstracker.R.id.view_y, view.y)
            }

            // Move the other views onto the selected slot or back to their initial positions
            if (view != root.findViewById<View>(R.id.profile_type_2)) {
                val x = if (expanded) xSelected else (view.getTag(com.meldaro.diaries.habitstracker.R.id.view_x) as Float)
                val y = if (expanded) ySelected else (view.getTag(com.meldaro.diaries.habitstracker.R.id.view_y) as Float)
                if (immediately) {
                    view.x = x
                    view.y = y
                } else {
                    // A 600 ms move; showOrHideView delays its fade-ins by 300 ms, so the controls
                    // start appearing halfway through it.
                    view.animate().x(x).y(y).setInterpolator(FastOutSlowInInterpolator()).setDuration(600).start()
                }
            }

            // Change texts alpha
            val alpha = if (expanded) 0f else 1f
            if (immediately) {
                view.findViewById<AppCompatTextView>(R.id.profile_name).alpha = alpha
            } else {
                view.findViewById<AppCompatTextView>(R.id.profile_name).animate().alpha(alpha)
                    .setDuration(600).start()
            }
        }

        showOrHideView(
            view = root.findViewById(R.id.tutorial_profile_configure),
            immediately = immediately
        )

        showOrHideView(
            view = root.findViewById(R.id.tutorial_profile_name_input),
            immediately = immediately
        )

        // Show remove item button only if there are more than 1 profile
        if (adapter != null && adapter.itemCount > 1) {
            showOrHideView(
                view = root.findViewById(R.id.tutorial_profile_remove),
                immediately = immediately
            )
        }

        showOrHideView(
            view = itemView.findViewById(R.id.tutorial_target_profile),
            immediately = immediately
        )

        // The photo switches at once, with no fade.
        root.findViewById<ImageView>(R.id.tutorial_profile_photo).visibility =
            if (expanded) View.VISIBLE else View.GONE
    }

    /**
     * Show view if [expanded] is true and
     * hide view otherwise
     */
    private fun showOrHideView(view: View, immediately: Boolean) {
        // Made visible first so that a fade-in from alpha 0 can be seen; the hide paths set GONE
        // again afterward.
        view.visibility = View.VISIBLE

        val alpha = if (expanded) 1f else 0f

        if (immediately) {
            if (!expanded) {
                view.visibility = View.GONE
            } else {
                view.visibility = View.VISIBLE
                // bringToFront reorders the view within its parent; the photo is raised after it
                // so that it stays above the control.
                view.bringToFront()
                itemView.findViewById<ImageView>(R.id.tutorial_profile_photo).bringToFront()
            }
            view.alpha = alpha
        } else {
            // Example: showing waits 300 ms and then fades in over 300 ms, while hiding starts at
            // once; the view becomes GONE only in the end action.
            view.animate().alpha(alpha).setStartDelay((if (expanded) 300 else 0).toLong())
                .setDuration(300).withEndAction(object : Runnable {
                    override fun run() {
                        // expanded is read when the animation ends, not when it starts, so a state
                        // change during the fade decides the final visibility.
                        if (!expanded) {
                            view.visibility = View.GONE
                        } else {
                            view.bringToFront()
                            itemView.findViewById<ImageView>(R.id.tutorial_profile_photo)
                                .bringToFront()
                        }
                    }
                }).start()
        }
    }

    private fun animateItemHeight(expand: Boolean) {
        val startHeight = itemView.height

        // This needs profile_type_5's view_y tag, which only layoutProfileViews writes, so at
        // least one layout pass must have run first.
        if (heightOffset == -1) {
            val bottomOffset =
                itemView.height - itemView.findViewById<View>(R.id.profile_type_5)
                    .getTag(com.meldaro.diaries.habitstracker.R.id.view_y) as Float
            val typeView = itemView.findViewById<View>(R.id.profile_type_5)

            // Example: item height 600, stored y 400 and type view height 100 give bottomOffset
            // 200 and an offset of 200 - 50 = 150, so expanding goes from 600 to 750 and shrinking
            // from 600 to 450.
            heightOffset = (bottomOffset - typeView.height / 2).toInt()
        }

        // Each call starts from the current height, so a grow and a shrink cancel out, but two
        // calls in the same direction move the height twice.
        val va = ValueAnimator.ofInt(
            startHeight, if (expand) startHeight + heightOffset else startHeight - heightOffset
        )
        va.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                // Writing the layoutParams back on every frame makes the item lay out again at
                // each animated height.
                val layoutParams = itemView.layoutParams
                layoutParams.height = valueAnimator.animatedValue as Int
                itemView.layoutParams = layoutParams
            }
        })
        va.duration = 500
        va.start()
    }

    /**
     * Every bind rewires all listeners on the reused views and resets the name text. expanded
     * carries over between binds and decides whether the card must be stacked or spread out to
     * match the new item.
     */
    override fun bind(item: TutorialProfileItem) {
        profile = item

        // Set On click listeners
        itemView.findViewById<View>(R.id.tutorial_target_profile)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (adapter != null) {
                        adapter.imageView =
                            itemView.findViewById<View>(R.id.tutorial_target_profile)
                                .findViewById<CircleImageView>(R.id.profile_avatar)
                        adapter.selectedItem = profile
                    }
                    // The picker receives the tapped view and the current type, which is null
                    // while no type is chosen.
                    activity.showAvatarPicker(view, profile.type)
                }
            })

        // The target view's own label is hidden but keeps its space.
        itemView.findViewById<View>(R.id.tutorial_target_profile)
            .findViewById<AppCompatTextView>(R.id.profile_name).visibility = View.INVISIBLE

        // Single mode happens only when the enum has exactly one value.
        val singleType = ProfileType.values().size == 1

        val views = arrayOf<View>(
            itemView.findViewById(R.id.profile_type_1),
            itemView.findViewById(R.id.profile_type_2),
            itemView.findViewById(R.id.profile_type_3),
            itemView.findViewById(R.id.profile_type_4),
            itemView.findViewById(R.id.profile_type_5),
            itemView.findViewById(R.id.profile_type_6)
        )

        if (singleType) {

            // In single mode we use only Other type and all its properties

            profile.type = ProfileType.Other
            profile.profile?.type = ProfileType.Other
            var i = 0
            var viewPosition = 0
            // Example: indexes 0 to 2 become INVISIBLE and keep their space, and indexes 3 to 5
            // become GONE.
            while (i < 6) {
                val view = views[i]
                view.visibility = if (viewPosition++ < 3) View.INVISIBLE else View.GONE
                i++
            }
            val other = itemView.findViewById<View>(R.id.tutorial_target_profile)
            other.findViewById<CircleImageView>(R.id.profile_avatar)
                .setImageResource(ProfileType.Other.imageRes)

            // A default bitmap is decoded only when the item has no photo, so a photo already on
            // the item survives rebinding.
            if (profile.photo == null) {
                profile.photo = BitmapFactory.decodeResource(
                    activity.resources,
                    ProfileType.Other.imageRes
                )
            }

            itemView.findViewById<AppCompatTextView>(R.id.profile_name).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.tutorial_profile_configure).visibility =
                View.GONE
            itemView.findViewById<View>(R.id.tutorial_target_profile).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.tutorial_target_profile).bringToFront()
            itemView.findViewById<ImageView>(R.id.tutorial_profile_photo).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.tutorial_profile_photo).bringToFront()
            itemView.findViewById<TextInputLayout>(R.id.tutorial_profile_name_input).alpha = 1f
            itemView.findViewById<TextInputLayout>(R.id.tutorial_profile_name_input).visibility =
                View.VISIBLE
            // Only alpha is set here; the remove button's visibility comes from the item count
            // check after both branches.
            itemView.findViewById<ImageView>(R.id.tutorial_profile_remove).alpha = 1f
        } else {
            // In multi mode we use different types and all their properties

            itemView.findViewById<ImageView>(R.id.tutorial_profile_configure)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {

                        // The event is tracked only when the host activity is an
                        // EditProfileActivity.
                        if (activity is EditProfileActivity) {
                            Analytics.trackEvent(
                                activity, "profiles",
                                AppUtils.createArgsBundle("clicks", "profile_type")
                            )
                        }

                        // The card starts growing back in step with the layout animation. expanded
                        // must be false before layoutProfileViews runs, because that method reads
                        // it to pick the home positions and to hide the controls.
                        animateItemHeight(true)
                        ViewUtils.hideKeyboard(activity.currentFocus)

                        expanded = false
                        // Clearing the type makes a later bind take the unselected path.
                        profile.type = null
                        profile.profile?.type = null

                        layoutProfileViews(itemView, views, false)
                    }
                })

            if (showDefaultReminders) {
                itemView.findViewById<CheckedTextView>(R.id.create_default_reminders)
                    .visibility = View.VISIBLE
            }

            val selectedType = profile.type
            val types: MutableList<ProfileType> = ProfileType.valuesForEditor().toMutableList()

            // Example: if the editor list lacks the saved type, the saved type overwrites the
            // first entry, so it still gets a view and the indexOf call below can find it.
            if (selectedType != null && !types.contains(selectedType)) {

                // Make sure the selected type is among the shown ones

                types[0] = selectedType
            }

            var i: Int = 0
            var position: Int = 0
            // Reads types[0] through types[5], so the editor list must hold at least six types.
            while (i < 6) {

                val view = views[i]
                val type = types[position++]

                // Show profile type
                view.findViewById<AppCompatTextView>(R.id.profile_name).setText(type.titleRes)

                // Show profile type avatar
                view.findViewById<CircleImageView>(R.id.profile_avatar)
                    .setImageResource(type.imageRes)

                // Set onclick listener.
                // Choice listener just add the type to the item and change
                // the layout
                view.setOnClickListener(
                    TypeChoiceListener(
                        selectedType,
                        types,
                        views,
                        type,
                        view,
                        this
                    )
                )

                // This check does not depend on i, so the same branch runs for each of the six
                // views; the expanded guard lets only the first pass schedule the layout.
                if (profile.type != null) {
                    // If type is selected, lay the views out in the selected state
                    if (!expanded) {
                        expanded = true
                        // Posted so that positions are read after the views are laid out; passing
                        // true snaps the views into place, and then the card shrinks.
                        itemView.post(object : Runnable {
                            override fun run() {
                                layoutProfileViews(itemView, views, true)
                                animateItemHeight(false)
                            }
                        })
                    }

                    // Raises the view for the saved type above the others stacked on the slot.
                    views[types.indexOf(selectedType)].bringToFront()

                    itemView.findViewById<View>(R.id.tutorial_target_profile).alpha = 1f
                    itemView.findViewById<View>(R.id.tutorial_target_profile).visibility =
                        View.VISIBLE
                    itemView.findViewById<View>(R.id.tutorial_target_profile).bringToFront()
                    itemView.findViewById<ImageView>(R.id.tutorial_profile_photo).bringToFront()
                } else {
                    // If type is not selected, just layout views in start positions
                    if (profile.type == null && expanded) {
                        // An unselected item was bound into a holder that was left stacked, so the
                        // card grows back and the views spread out without animation after layout.
                        expanded = false

                        animateItemHeight(true)

                        itemView.post(object : Runnable {
                            override fun run() {
                                layoutProfileViews(itemView, views, true)
                            }
                        })
                    } else {
                        // The holder is already spread out, so the avatar target is hidden but
                        // still takes up space.
                        val other = itemView.findViewById<View>(R.id.tutorial_target_profile)
                        other.alpha = 0f
                        other.visibility = View.INVISIBLE
                    }
                }
                ++i
            }
        }

        // Setup remove button listener
        itemView.findViewById<ImageView>(R.id.tutorial_profile_remove)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (adapter != null && adapter.itemCount > 1) {
                        // Uses the item captured by this bind rather than the profile field.
                        val removedPos = adapter.indexOf(item)

                        adapter.items.removeAt(removedPos)
                        adapter.notifyItemRemoved(removedPos)
                        // With one card left, rebinding it runs the count check below and hides
                        // its remove button.
                        if (adapter.itemCount == 1) {
                            adapter.notifyItemChanged(0)
                        }
                    }
                }
            })

        // Hint animation is turned off while the text is set, so the hint moves straight to its
        // final place; it is turned back on for typing.
        itemView.findViewById<TextInputLayout>(R.id.tutorial_profile_name_input).isHintAnimationEnabled =
            false
        itemView.findViewById<EditText>(R.id.tutorial_profile_name).setText(profile.name)
        itemView.findViewById<TextInputLayout>(R.id.tutorial_profile_name_input).isHintAnimationEnabled =
            true

        // Visible only when the adapter holds more than one item.
        itemView.findViewById<ImageView>(R.id.tutorial_profile_remove).visibility =
            if (adapter != null && adapter.itemCount > 1) View.VISIBLE else View.GONE
        if (profile.photo != null) {
            itemView.findViewById<View>(R.id.tutorial_target_profile)
                .findViewById<CircleImageView>(R.id.profile_avatar)
                .setImageBitmap(profile.photo)
        } else {
            itemView.findViewById<View>(R.id.tutorial_target_profile)
                .findViewById<CircleImageView>(R.id.profile_avatar)
                .setImageResource(com.meldaro.diaries.habitstracker.R.drawable.default_ava)
        }

        if (nameWatcher == null) {
            nameWatcher = object : SimpleTextWatcher() {
                // Writes into whichever item is bound when the text changes. The setText calls in
                // bind and in TypeChoiceListener also trigger it, so picking a type sets the name
                // to the type's title.
                override fun afterTextChanged(s: Editable?) {
                    profile.name = s.toString()
                }
            }
            itemView.findViewById<EditText>(R.id.tutorial_profile_name)
                .addTextChangedListener(nameWatcher)
        }
    }

    private fun onProfileSelected(button: View?, profileType: ProfileType?) {}

    /**
     * One instance is created per type view on every bind; it reaches into the holder's private
     * state and methods.
     */
    private class TypeChoiceListener(
        selectedType: ProfileType?,
        types: List<ProfileType>,
        private val views: Array<View>,
        private val type: ProfileType,
        private val choiceView: View,
        private val holder: TutorialProfileHolder
    ) : View.OnClickListener {

        override fun onClick(button: View) {
            // Taps are ignored while the card is stacked; the configure button must spread the
            // views out first.
            if (!holder.expanded) {

                holder.profile.type = type
                holder.profile.profile?.type = type

                holder.itemView.findViewById<EditText>(R.id.tutorial_profile_name)
                    .setText(type.titleRes)
                holder.itemView.findViewById<View>(R.id.tutorial_target_profile)
                    .findViewById<CircleImageView>(R.id.profile_avatar)
                    .setImageResource(type.imageRes)
                holder.profile.photo = BitmapFactory.decodeResource(
                    holder.activity.resources, type.imageRes
                )

                // This always becomes true, since the branch runs only when it was false; it must
                // change before layoutProfileViews runs, because that method reads it.
                holder.expanded = !holder.expanded
                choiceView.bringToFront()

                holder.itemView.findViewById<ImageView>(R.id.tutorial_profile_photo).bringToFront()

                holder.layoutProfileViews(holder.itemView, views, false)
                // Shrinks the card; the configure button later grows it by the same heightOffset.
                holder.animateItemHeight(false)

                holder.onProfileSelected(button, type)
            }
        }
    }

}
