/*
 * Shows a dismissable hint bubble inside a CoordinatorLayout. show() places the view at the top
 * with the item's horizontal gravity and side margins, moves it down by the item's top offset and
 * sets its text. It then fades the view in and starts an endless bouncing animation on the
 * triangle pointer. One tap fades the view out and hides it, and calling show() again brings it
 * back.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.InfoItem
import com.pelrorex.schedules.library.utils.DisplayUtil.toPx
import com.pelrorex.schedules.library.utils.DisplayUtil.toPxFloat

class InfoView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    fun show(infoItem: InfoItem) {
        layoutParams = CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.WRAP_CONTENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // TOP is fixed and the item supplies the horizontal part, so an END gravity puts the
            // bubble in the top-end corner; the triangle gets the same gravity so it sits on that
            // side of the bubble.
            gravity = Gravity.TOP or infoItem.gravity
            // sideOffset is in dp and is applied equally to both margins.
            leftMargin = infoItem.sideOffset.toPx
            rightMargin = infoItem.sideOffset.toPx
        }
        findViewById<ImageView>(ViewIds.triangleView).apply {
            (layoutParams as FrameLayout.LayoutParams).gravity = infoItem.gravity
        }
        findViewById<AppCompatTextView>(ViewIds.textView).setText(infoItem.textRes)
        translationY = infoItem.topOffset.toPxFloat
        // A tap's fade-out leaves the view GONE, so a later show makes it visible again.
        visibility = View.VISIBLE
        animate()
                .alpha(1f)
                .setDuration(300)
                .withEndAction(null)
                .start()
        setOnClickListener {
            // The listener removes itself first, so extra taps during the fade do not start a
            // second fade-out.
            setOnClickListener(null)
            animate()
                    .alpha(0f)
                    .setDuration(300)
                    .withEndAction {
                        visibility = View.GONE
                    }.start()
        }

        // Moves the triangle from its own position down by half its own height and back, 300 ms
        // each way, forever.
        val transAnim = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 300
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }
        findViewById<AppCompatImageView>(ViewIds.triangleView).startAnimation(transAnim)
    }
}
