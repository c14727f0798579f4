/*
 * Fetches news for the current sport's team tag each time the view is created and joins team items
 * ahead of league items. The request runs in apiScope, tied to the fragment's lifecycle. The
 * result is posted to the view, replaces items, and showItems then switches the empty view and
 * redraws the list. A tap on a row with a link opens it through ACTION_VIEW.
 */
package com.pelrorex.schedules.library.ui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.model.NewsItem
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.network.ApiLifecycleScope
import com.pelrorex.schedules.library.ui.views.NewsItemView
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import com.pelrorex.scores.football.schedule.chicago.bears.R
import kotlinx.coroutines.launch

/**
 * The team's news, then the league's, fetched on every view; a tap opens the item's link.
 */
class NewsFragment : BaseFragment() {

    override val layoutResId: Int = R.layout.fragment_news

    private val apiScope = ApiLifecycleScope()
    /**
     * Replaced as a whole, never appended, and it outlives the fragment's view.
     */
    private var items: List<NewsItem> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycle.addObserver(apiScope)
        view.findViewById<RecyclerView>(ViewIds.newsList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = NewsAdapter()
        }
        // Before the fetch this shows either the empty view or items kept from an earlier fetch.
        showItems()
        // When offline, no request is made and the current items stay.
        if (!NetworkErrorReporter.checkConnectionOrNotify()) return
        apiScope.launch {
            try {
                // When body() returns null, nothing changes.
                ApiClient.getNews(Sports.current.teamTag).body()?.let {
                    // Null lists count as empty: for example, 3 team items and 5 league items give
                    // 8, with the team's first.
                    val news = it.team.orEmpty() + it.league.orEmpty()
                    // The request runs off the main thread; the list changes on the view's thread.
                    view.post {
                        items = news
                        showItems()
                    }
                }
            } catch (c: Throwable) {
                // Any failure is logged and the shown items stay as they were.
                NetworkErrorReporter.logError(TAG, "news", c)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mainActivity()?.setTitleFromResource(R.string.drawer_news)
    }

    private fun showItems() {
        // view is nullable because this can run after the view is gone, in which case both lines
        // do nothing.
        view?.findViewById<View>(ViewIds.emptyView)?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        view?.findViewById<RecyclerView>(ViewIds.newsList)?.adapter?.notifyDataSetChanged()
    }

    private fun openLink(link: String) {
        AnalyticsTracker.logLinkTap(link)
        try {
            // An unparsable link or one with no app to open it is caught and logged instead of
            // crashing.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } catch (t: Throwable) {
            Log.e(TAG, "openLink", t)
        }
    }

    inner class NewsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_news_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            (holder.itemView as NewsItemView).bind(item)
            // Rows whose item has no link ignore the tap.
            holder.itemView.setOnClickListener { item.link?.let { openLink(it) } }
        }
    }

    companion object {
        private const val TAG = "NewsFragment"
    }
}
