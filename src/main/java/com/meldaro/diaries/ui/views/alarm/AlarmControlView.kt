/*
 * Hosts a draggable alarm icon and three drop targets (complete, defer and dismiss), and reports
 * the chosen action to an ActionListener. initViews inflates the layout and wires each target to a
 * DropTargetHandler that carries its tint color and action runnable. It then sets a
 * DragTouchListener, holding the icon and all three targets, as this view's touch listener. While
 * idle, a self-reposting Handler message replays the icon's pill animation every 2 seconds. Drag
 * start stops that loop and hides the circle, and drag end restores both unless the icon's tag has
 * been set to true.
 */
package com.meldaro.diaries.ui.views.alarm

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.meldaro.diaries.habitstracker.R
import com.meldaro.diaries.appbar.DragTouchListener
import com.meldaro.diaries.helpers.AppUtils
import com.meldaro.diaries.helpers.ViewUtils
import com.meldaro.diaries.listeners.drag.DragStateListener
import com.meldaro.diaries.listeners.drag.DropTarget
import com.meldaro.diaries.preferences.AppPreferences

/**
 * View for holding alarm action icons and dragging functionality
 */
class AlarmControlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Set through setActionListener. While it is null, the target actions do nothing beyond the
     * tutorial flag.
     */
    private var actionListener: ActionListener? = null

    /**
     * Each MSG_ANIMATION_NEXT restarts the pill animation, which posts the next message 2000 ms
     * later. The loop keeps going until stopPillAnimation removes the pending messages.
     */
    private val handler = object: Handler() {
        override fun dispatchMessage(msg: Message) {
            if (msg.what == MSG_ANIMATION_NEXT) {
                startPillAnimation()
            }
            super.dispatchMessage(msg)
        }
    }

    init {
        initViews(context)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initViews(context: Context) {
        View.inflate(context, R.layout.view_alarm, this)

        // Read once at inflation. Each runnable below uses this captured value, so it writes the
        // preference only if the hint was unseen when the view was created.
        val isAlarmTutorialShown = AppPreferences.isAlarmTutorialShown(context)

        if (!isAlarmTutorialShown) {
            findViewById<TextView>(R.id.alarm_drag_tutorial).visibility = View.VISIBLE
            findViewById<TextView>(R.id.alarm_drag_tutorial)
                    .startAnimation(AnimationUtils.loadAnimation(context, R.anim.pulse_fade))
        }

        val actionIcon = findViewById<DragImageView>(R.id.alarm_action_icon)

        val complete = findViewById<DropTargetImageView>(R.id.alarm_action_complete)
        val completeColor = resources.getColor(R.color.alarm_action_take)
        val onCompleteAction = Runnable {
            if (!isAlarmTutorialShown) AppPreferences.setAlarmTutorialShown(context)
            actionListener?.onComplete()
        }
        complete.setDragListener(DropTargetHandler(actionIcon, complete, completeColor,
                onCompleteAction))

        val defer = findViewById<DropTargetImageView>(R.id.alarm_action_defer)
        val deferColor = resources.getColor(R.color.alarm_action_defer)
        val onDeferAction = Runnable {
            if (!isAlarmTutorialShown) AppPreferences.setAlarmTutorialShown(context)
            actionListener?.onDefer()
        }
        defer.setDragListener(DropTargetHandler(actionIcon, defer, deferColor, onDeferAction))


        val dismiss = findViewById<DropTargetImageView>(R.id.alarm_action_dismiss)
        val dismissColor = resources.getColor(R.color.alarm_action_dismiss)
        val onDismissAction = Runnable {
            if (!isAlarmTutorialShown) AppPreferences.setAlarmTutorialShown(context)
            actionListener?.onDismiss()
        }
        dismiss.setDragListener(DropTargetHandler(actionIcon, dismiss, dismissColor,
                onDismissAction))


        ViewUtils.tintDrawable((actionIcon.drawable), Color.WHITE)

        val dragListener = object : DragStateListener {
            override fun onDragStart() {
                AppUtils.vibrateBriefly(context)
                hideCircle()
                stopPillAnimation()
            }

            override fun onDragEnd() {
                val view = findViewById<ImageView>(R.id.alarm_action_icon)
                // DropTargetHandler.onDrop sets the tag to true and onHoverEnter clears it. While
                // it is true, the circle and the pill loop stay off after a drag.
                if (view.tag != true) {
                    showCircle()
                    startPillAnimation()
                }
            }
        }
        actionIcon.dragListener = dragListener

        // Pixel offset taken from resources and passed to DragTouchListener together with the
        // dragged icon.
        val offset = resources.getDimensionPixelSize(R.dimen.alarm_circle_offset)
        val dragTouchListener = DragTouchListener(actionIcon, offset)
        dragTouchListener.addTarget(complete)
        dragTouchListener.addTarget(defer)
        dragTouchListener.addTarget(dismiss)

        setOnTouchListener(dragTouchListener)

        // Enters the idle state: the circle is shown and the pill loop starts, which also queues
        // its first repeat.
        showCircle()
        startPillAnimation()
    }

    private fun showCircle() {
        findViewById<View>(R.id.alarm_circle).visibility = View.VISIBLE
        findViewById<View>(R.id.alarm_circle).startAnimation(
                AnimationUtils.loadAnimation(context, R.anim.alarm_icon))
    }

    private fun startPillAnimation() {
        findViewById<DragImageView>(R.id.alarm_action_icon).clearAnimation()
        findViewById<DragImageView>(R.id.alarm_action_icon).startAnimation( AnimationUtils.loadAnimation(
                context, R.anim.alarm_pill))
        // Each call queues one more delayed message, and stopPillAnimation removes every pending
        // one.
        handler.sendEmptyMessageDelayed(MSG_ANIMATION_NEXT, 2000)
    }

    fun hideCircle() {
        findViewById<View>(R.id.alarm_circle).visibility = View.GONE
        findViewById<View>(R.id.alarm_circle).clearAnimation()
    }

    fun stopPillAnimation() {
        findViewById<DragImageView>(R.id.alarm_action_icon).clearAnimation()
        handler.removeMessages(MSG_ANIMATION_NEXT)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The spec with the smaller size is used for both axes, which yields a square layout.
        val dim = if (MeasureSpec.getSize(widthMeasureSpec) <= MeasureSpec.getSize(heightMeasureSpec))
            widthMeasureSpec else heightMeasureSpec
        // For a spec 1080 px wide and 1920 px tall, the width spec, mode included, is passed for
        // both axes.
        super.onMeasure(dim, dim)
    }

    fun setActionListener(listener: ActionListener?) {
        actionListener = listener
    }

    /**
     * Links a DropTargetImageView's callbacks to this view. It clears or sets the dragged icon's
     * tag, paints and tints the target's background, vibrates, and runs the target's action from
     * onHoverExit.
     */
    private class DropTargetHandler(
            private val dragView: View,
            private val targetView: ImageView,
            private val tintColor: Int,
            private val onDropAction: Runnable) : DropTarget {

        override fun onHoverEnter() {
            // Entering a target resets the tag and removes any background drawn by an earlier
            // onDrop.
            dragView.tag = null
            targetView.background = null
        }

        override fun onHoverExit() {
            onDropAction.run()
        }

        override fun onDrop() {
            dragView.tag = true
            targetView.setBackgroundResource(R.drawable.background_alarm_action)
            // Tinting comes after setBackgroundResource, so it acts on the drawable just set for
            // this target.
            ViewUtils.tintDrawable(targetView.background, tintColor)
            AppUtils.vibrateBriefly(targetView.context)
        }
    }

    interface ActionListener {
        fun onComplete()
        fun onDismiss()
        fun onDefer()
    }

    /**
     * Changes only the complete target's image; isMultiple picks which of the two drawables is
     * used.
     */
    fun setMultipleIcons(isMultiple: Boolean) {
        findViewById<DropTargetImageView>(R.id.alarm_action_complete).setImageResource(
                if (isMultiple) R.drawable.button_complete_details
                else R.drawable.alarm_action_take)
    }

    companion object {
        /**
         * Message id used only within this view's handler.
         */
        private const val MSG_ANIMATION_NEXT = 0x90
    }
}
