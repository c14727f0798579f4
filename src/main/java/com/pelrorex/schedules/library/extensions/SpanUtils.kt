package com.pelrorex.schedules.library.extensions

import android.text.Spannable
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.ui.views.WeakDrawableSpan
import com.pelrorex.schedules.library.utils.DisplayUtil

// Span helpers: each covers start until end (the current text end by default); text appended
// later is not covered.

fun Spannable.setRelativeSize(size: Float, start: Int, end: Int = length) {
    // Exclusive at both ends, so text inserted at the start is not covered either.
    setSpan(RelativeSizeSpan(size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

/**
 * Colours the range with a colour resource.
 */
fun Spannable.color(colorRes: Int, start: Int, end: Int = length) {
    // Resolved against the application context, not a view's theme.
    setSpan(ForegroundColorSpan(ContextCompat.getColor(SportsApp.instance, colorRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

fun Spannable.setTypeface(family: String, start: Int, end: Int = length) {
    setSpan(TypefaceSpan(family), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

/**
 * Style is a Typeface style, e.g. Typeface.BOLD.
 */
fun Spannable.setStyle(style: Int, start: Int, end: Int = length) {
    setSpan(StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

/**
 * Shows the drawable resource in place of the first character (a placeholder).
 */
fun Spannable.setSpanImage(drawableRes: Int) {
    // An unknown drawable leaves the text unchanged.
    val drawable = AppCompatResources.getDrawable(SportsApp.instance, drawableRes) ?: return
    // A side with no intrinsic size (such as -1) falls back to 14 dp.
    val size = DisplayUtil.dpToPx(14)
    drawable.setBounds(0, 0, if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else size, if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else size)
    // Needs at least one character; on an empty Spannable, setSpan throws.
    setSpan(WeakDrawableSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}
