/*
 * Displays one news entry as a card with a title, a summary and an optional thumbnail loaded by
 * Picasso. bind records the item and can be called again on the same view. The background is
 * applied once, after inflation.
 */
package com.pelrorex.schedules.library.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.NewsItem
import com.pelrorex.schedules.library.utils.DisplayUtil.toPx
import com.pelrorex.schedules.library.utils.ItemBackgroundFactory.createGameItemDrawable
import com.squareup.picasso.Picasso

class NewsItemView : RelativeLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    /**
     * Thumbnail edge in pixels, 96 dp converted at construction; each image is resized to this
     * square and center-cropped.
     */
    internal var size = 96.toPx

    var item: NewsItem? = null

    fun bind(item: NewsItem) {
        // Kept so code holding the view can tell which item it currently shows.
        this.item = item
        findViewById<AppCompatTextView>(ViewIds.titleView).text = item.title
        findViewById<AppCompatTextView>(ViewIds.summaryView).text = item.summary
        if (item.img != null && !item.img.isNullOrBlank()) {
            // Visibility is set on both branches, so a view rebound from an item with an image to
            // one without does not keep showing the old thumbnail.
            findViewById<ImageView>(ViewIds.imageView).visibility = View.VISIBLE
            Picasso.get().load(item.img)
                    .resize(size, size)
                    .centerCrop()
                    .into(findViewById<AppCompatImageView>(ViewIds.imageView))
        } else {
            findViewById<ImageView>(ViewIds.imageView).visibility = View.GONE
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        background = createGameItemDrawable(false)
    }
}
