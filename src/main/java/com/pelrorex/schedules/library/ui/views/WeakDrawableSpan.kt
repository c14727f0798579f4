/*
 * An ImageSpan that holds its drawable through a weak reference, fetches it again through
 * getDrawable once it has been collected, and draws it centered on the text line. getSize copies
 * the paint's font metrics, so the image does not change the line height, and reports the
 * drawable's right bound as the span width.
 */
package com.pelrorex.schedules.library.ui.views

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import com.pelrorex.schedules.library.utils.DisplayUtil
import java.lang.ref.WeakReference

class WeakDrawableSpan(drawable: Drawable) : ImageSpan(drawable) {

    private var cachedDrawable: WeakReference<Drawable>? = null

    private fun getCachedDrawable(): Drawable {
        return cachedDrawable?.get() ?: run {
            val cached = drawable
            cachedDrawable = WeakReference(cached)
            cached
        }
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val sportsDrawable = getCachedDrawable()
        canvas.save()
        val drawableHeight = sportsDrawable.intrinsicHeight
        val fontAscent = paint.fontMetricsInt.ascent
        val fontDescent = paint.fontMetricsInt.descent

        // The drawable is centered against the font and then lifted 2 dp. For example, bottom 100,
        // bounds.bottom 40, height 40, ascent -30, descent 8 and 2 dp = 4 px give 100 - 40 + (40 -
        // 8 - 30) / 2 - 4 = 57.
        val offset = (bottom - sportsDrawable.bounds.bottom + (drawableHeight - fontDescent + fontAscent) / 2 - DisplayUtil.dpToPx(2))
        canvas.translate(x, offset.toFloat())
        sportsDrawable.draw(canvas)
        canvas.restore()
    }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fontMetricsInt: Paint.FontMetricsInt?): Int {
        val sportsDrawable = getCachedDrawable()
        val rect = sportsDrawable.bounds

        fontMetricsInt?.let {
            val fmPaint = paint.fontMetricsInt
            it.ascent = fmPaint.ascent
            it.descent = fmPaint.descent
            it.top = fmPaint.top
            it.bottom = fmPaint.bottom
        }
        // The width comes from the drawable's bounds, so they must be set beforehand; zero bounds
        // give a zero-width span.
        return rect.right
    }
}
