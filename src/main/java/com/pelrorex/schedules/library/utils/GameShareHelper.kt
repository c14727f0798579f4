/*
 * Shares a game as an image by building an off-screen card from the game header, a football field
 * view for live games and a small footer line. The card is rendered to a bitmap, written to a temp
 * PNG and sent through an ACTION_SEND intent with optional text. The file is exposed through
 * FileProvider, and the share is counted in analytics only after the intent has been started.
 */
package com.pelrorex.schedules.library.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.crashlytics.android.Crashlytics
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.ui.views.FootballFieldView
import com.pelrorex.schedules.library.ui.views.GameHeaderView
import com.pelrorex.scores.football.schedule.chicago.bears.R
import org.joda.time.DateTime

object GameShareHelper {

    @SuppressLint("SetTextI18n")
    fun shareGame(game: Game, text: String?, context: Context) {

        // One width drives the container params, the field view and the exact measure spec, so the
        // rendered image is 360 dp wide.
        val overallWidth = DisplayUtil.dpToPx(360)

        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        container.layoutParams = ViewGroup.LayoutParams(overallWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        container.setBackgroundColor(ContextCompat.getColor(context, R.color.white))

        // Inflated with the container as parent so it gets the right layout params, but not
        // attached, so it is added explicitly.
        val header = LayoutInflater.from(context).inflate(R.layout.view_game_header, container, false) as GameHeaderView
        container.addView(header)

        header.bindGame(game, true)

        if (game.isLive) {
            val field = LayoutInflater.from(context).inflate(R.layout.view_football_field, container, false) as FootballFieldView
            field.setOverallWidth(overallWidth)
            container.addView(field)

            field.bindGame(game)
        }

        val footer = TextView(context)
        footer.setTextColor(ContextCompat.getColor(context, R.color.text_website_img))
        footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
        footer.setPadding(0, DisplayUtil.dpToPx(2), 0, DisplayUtil.dpToPx(2))
        footer.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        footer.text = "sportsschedule.example"
        container.addView(footer)

        // Exact width with unspecified height lets the card grow to whatever height its children
        // need before it is drawn.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(overallWidth, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val image = Util.loadBitmapFromView(container, widthSpec, heightSpec)

        // A null team name appears as the text null in the file name.
        val imageName = "${game.awayTeam?.name}-at-${game.homeTeam?.name}-${DateTime().toString("yyyyMMddHHmms")}"
        val file = ImageFileWriter.saveBitmapToTempFile(imageName, image, context)
        Log.d("ShareMgr", "path $file")

        if (file != null) {
            var bmpUri: Uri? = null
            try {
                // Throws when the file lies outside the paths the provider is configured to serve;
                // the share is then abandoned.
                bmpUri = FileProvider.getUriForFile(context, context.packageName + ".file.provider", file)
            } catch (e: Exception) {
                Log.e("ShareMgr", "parsing uri", e)
                Crashlytics.logException(e)
                return
            }

            if (bmpUri != null) {
                Log.e("ShareMgr", "shareImage")

                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "image/png"
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri)
                // Blank text is left out so only the image is shared.
                if (text != null && !text.isBlank()) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text)
                }
                context.startActivity(shareIntent)

                AnalyticsTracker.logShareGame(game)
            }
        }
    }
}
