/*
 * Extension helpers for views across the app: centering a view in a frame, deferring work until a
 * view has a size, picking light or dark resources through Util.theme, throttling clicks,
 * inflating into a parent, swapping a TextView's compound drawables and fading its text.
 * onViewHasDimensions falls back to onGlobalLayout. Both loadCompoundDrawable and updateDrawable
 * rewrite the full compound drawable array in left, top, right, bottom order.
 */
package com.pelrorex.schedules.library.extensions

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.utils.DisplayUtil
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.chicago.bears.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * Replaces any existing layout params with FrameLayout params, so the centering gravity takes
 * effect when the parent reads them as FrameLayout params; by default the view is full width and
 * wraps its height.
 */
fun View.center(width: Int = ViewGroup.LayoutParams.MATCH_PARENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT) {
    val params = FrameLayout.LayoutParams(width, height)
    params.gravity = Gravity.CENTER
    this.layoutParams = params
}

fun View.onViewHasDimensions(onComplete: Runnable) {
    // Both sides must be non-zero; a view measured as 300x0 still waits for a layout pass.
    if (width > 0 && height > 0) {
        onComplete.run()
    }
    else {
        // After that single pass onComplete runs whether or not the size became non-zero.
        onGlobalLayout(onComplete)
    }
}

fun View.themedColorRes(lightRes: Int, darkRes: Int): Int {
    // Util.theme decides which of the two resource ids applies; themedColor then resolves the
    // chosen id to a color int through the view's context.
    return Util.theme.getColorRes(lightRes, darkRes)
}

fun View.themedColor(lightRes: Int, darkRes: Int): Int {
    return ContextCompat.getColor(context, themedColorRes(lightRes, darkRes))
}

fun View.themedDrawableRes(lightRes: Int, darkRes: Int): Int {
    return Util.theme.getDrawableRes(lightRes, darkRes)
}

fun View.themedDrawable(lightRes: Int, darkRes: Int): Drawable? {
    return AppCompatResources.getDrawable(context, themedDrawableRes(lightRes, darkRes))
}

fun View.onGlobalLayout(onComplete: Runnable) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener removes itself before running onComplete, so each call to
            // onGlobalLayout triggers onComplete at most once.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            onComplete.run()
        }
    })
}

fun View.setDoubleClickListener(listener: View.OnClickListener, interval: Long = 1000L) {
    // Each call gets its own lastClickTime, captured and updated by the listener below; starting
    // at 0 lets the first click through.
    var lastClickTime = 0L

    setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View) {
            // With the default interval of 1000, a click at time t passes, and clicks up to t+1000
            // are dropped; the time is recorded after the listener returns.
            if (System.currentTimeMillis() > lastClickTime + interval) {
                listener.onClick(view)
                lastClickTime = System.currentTimeMillis()
            }
        }
    })
}

fun <T : View> LayoutInflater.inflateAndAdd(resource: Int, root: ViewGroup): T {
    // Inflating with attachToRoot false still uses root to build layout params, then the view is
    // added explicitly; the cast to T is not checked here, so a wrong T fails where the caller
    // uses the result.
    val view = inflate(resource, root, false)
    root.addView(view)
    @Suppress("UNCHECKED_CAST") return view as T
}

fun TextView.loadCompoundDrawable(url: String, width: Int, height: Int, index: Int = 0): Unit {
    // Picasso holds its Target weakly, so the view keeps the anonymous Target as its tag until
    // onBitmapLoaded runs.
    Picasso.get().load(url).resize(width, height).into(object : Target {
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            bitmap?.let {
                val drawables = compoundDrawables
                // Here width and height are the function parameters, not the view's size, so the
                // bitmap is bounded to the requested size as setCompoundDrawables needs; index 0
                // to 3 means left, top, right, bottom.
                drawables[index] = BitmapDrawable(context.resources, bitmap).apply {
                    bounds = Rect(0, 0, width, height)
                }
                this@loadCompoundDrawable.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
            }
        }
        // A failed load leaves the current drawables unchanged.
        override fun onBitmapFailed(e: java.lang.Exception?, errorDrawable: Drawable?) = Unit
        override fun onPrepareLoad(placeHolderDrawable: Drawable?) = Unit
    }.also { tag = it })
}

fun TextView.updateDrawable(index: Int, drawable: Drawable?, force: Boolean) {
    // A null drawable only clears the slot when force is true; otherwise the call does nothing.
    if (force || drawable != null) {
        val drawables = compoundDrawables
        drawables[index] = drawable
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
    }
}

fun TextView.updateLeftDrawable(drawable: Drawable?, force: Boolean) {
    updateDrawable(0, drawable, force)
}

fun TextView.updateRightDrawable(drawable: Drawable?, force: Boolean) {
    updateDrawable(2, drawable, force)
}

fun View.setTabLayoutBackground() {
    (AppCompatResources.getDrawable(context, R.drawable.background)?.mutate() as? GradientDrawable)?.let {
        it.setColor(Settings.get.theme.color)
        // 50 percent gives a half-transparent tab background.
        it.alpha = DisplayUtil.percentToAlpha(50)
        background = it
    }
}

/**
 * Smoothly animates a text change: fade out old text, swap, fade in new text.
 * Optionally sets a new text color together with the new text.
 *
 * Usage:
 *   myTextView.animateTextChange(newGameDescription, newColor)
 *   myTextView.animateTextChange(newGameDescription)
 */
fun TextView.animateTextChange(newText: CharSequence, color: Int? = null) {
    // Nothing to do if the text hasn't actually changed
    if (this.text.toString() == newText.toString()) {
        return
    }

    // If there's no current text, just set it immediately
    if (this.text.isNullOrBlank()) {
        text = newText
        color?.let { setTextColor(it) }
        return
    }

    // Fade out, swap text + color, fade in
    animate()
        .alpha(0f)
        .setDuration(150)
        .withEndAction {
            // The swap happens only after the 150 ms fade-out ends, then the text fades back in
            // over 200 ms.
            text = newText
            color?.let { setTextColor(it) }
            animate()
                .alpha(1f)
                .setDuration(200)
                .withEndAction(null)
        }
        .start()
}
