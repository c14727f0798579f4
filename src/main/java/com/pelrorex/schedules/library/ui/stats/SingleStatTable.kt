/*
 * Shows one list of stat items in a RecyclerView, in one of three forms: top stats for a category,
 * stat rows with a selected column, or label/value/rank entries built from paired header and value
 * rows. Each setter builds a new StatItem list, stores it in items and calls notifyDataSetChanged.
 * The adapter and the sticky layout manager both read that same items list. Both are attached only
 * in onFinishInflate, so data set before then is stored and shown once inflation finishes.
 */
package com.pelrorex.schedules.library.ui.stats

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.pelrorex.schedules.library.model.stats.StatRow
import com.pelrorex.schedules.library.model.stats.TopStat
import com.pelrorex.schedules.library.notification.AppNotification
import com.pelrorex.schedules.library.ui.decoration.DefaultStatRows
import com.pelrorex.scores.football.schedule.chicago.bears.R

class SingleStatTable : RecyclerView, AppNotification.StatsListener {

    /**
     * Replaced whole by each setter and never changed in place; getItemCount, binding and the
     * sticky header handler all read the current value.
     */
    private var items: List<StatItem> = listOf()
    /**
     * Passed to every top-stat bind; only setTopStats changes it.
     */
    private var category = ""
    /**
     * Passed to every StatRow bind; only setRowsAndColumn changes it.
     */
    private var selectedColumn: Int = 0

     constructor(context: Context) : super(context)
     constructor(context: Context, attrs: AttributeSet) : super(
         context,
         attrs
     )

     constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
         context,
         attrs,
         defStyle
     )

   inner class StatAdapter : Adapter<RecyclerView.ViewHolder>() {
      override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType comes from getItemViewType: 0 for plain items, and any other value gets the
        // header layout.
        val layoutId = if(viewType==0) R.layout.view_single_stat_row
        else R.layout.view_single_stat_header_row
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return StatViewHolder(parent,layoutId,view)
      }

      override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // If the inflated root view is not the class a case expects, the safe cast fails and that
        // row is left unbound.
        val item = items[position]
        when(item){
            is TopStat->{
                val view: SingleStatRowView? = holder.itemView as? SingleStatRowView
                if(view!=null){
                    view.bindTopStatWithClick(item, category)
                }
            }
            is TopStatHeaderItem->{
                val view: SingleStatHeaderRow? = holder.itemView as? SingleStatHeaderRow
                if(view!=null){
                    view.bindTopStatWithClick(item.topStat,category)
                }
            }
            is StatRow->{
                val view: SingleStatRowView? = holder.itemView as? SingleStatRowView
                if(view!=null){
                    view.bindRow(item, selectedColumn,position)
                }
            }
            is StatRowHeaderItem->{
                val view: SingleStatHeaderRow? = holder.itemView as? SingleStatHeaderRow
                if(view!=null){
                    view.bindRowLabel(item.statRow, selectedColumn)
                }
            }
            is StatValueItem ->{
                val view: SingleStatRowView? = holder.itemView as? SingleStatRowView
                if(view!=null){
                    view.bindValues(item.label,item.value,item.rank)
                }
            }
            is CategoryHeaderItem->{
                val view: SingleStatHeaderRow? = holder.itemView as? SingleStatHeaderRow
                if(view!=null){
                    view.showLabel(item.label)
                }
            }
        }



      }

      override fun getItemCount(): Int {
          return items.size
      }
       override fun getItemViewType(position: Int): Int {
           val item = items[position]
           return when {
               item.isHeader() -> 1 // header
               else -> 0 // Stat
           }
       }
      // Holds only the inflated view; each bind reaches its row through itemView.
      inner class StatViewHolder(
        parent: ViewGroup,
        layoutId: Int,
        itemView: View
      ) : RecyclerView.ViewHolder(itemView)
    }

    /**
     * isHeader picks the row layout, and the header wrappers below also implement StickyHeader so
     * the layout manager pins those rows.
     */
    interface StatItem{
        fun isHeader():Boolean
    }
    class StatValueItem(val label:String,val value: String,val rank:Int):StatItem{
        override fun isHeader()=false
    }
    class CategoryHeaderItem(val label:String):StatItem, StickyHeader{
        override fun isHeader()=true
    }
    class StatRowHeaderItem(val statRow: StatRow):StatItem, StickyHeader{
        override fun isHeader()=true
    }
    class TopStatHeaderItem(val topStat: TopStat):StatItem,StickyHeader{
        override fun isHeader()=true
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        adapter = StatAdapter()

        // Returns the field on each call, so the layout manager sees the list a setter most
        // recently assigned.
        val headerHandler = object: StickyHeaderHandler{
            override fun getAdapterData(): List<StatItem> {
                return items
            }
        }

        layoutManager = StickyLayoutManager(context, headerHandler)
        addItemDecoration(DefaultStatRows(context))
    }


    // Rows come in pairs: a header row followed by the row holding its values
    fun setRows(rows:List<StatRow>) {
        val list = ArrayList<StatItem>()
        var i=0
        // Steps two at a time, so a broken pair drops data. For example, with [header, header,
        // value], i=0 is skipped because its next row is a header, and i=2 is skipped because it
        // is not a header. The result is an empty list.
        while(i<rows.size){
            if(rows[i].isHeader() ){
                val next = i+1
                if(next<rows.size && !rows[next].isHeader()){
                    // If both sizes are null they compare equal, so only the category header is
                    // added and no value rows follow it.
                    if(rows[i].headers?.size== rows[next].values?.size){
                        // A null or blank category becomes "Stat".
                        val cat = if(rows[i].category.isNullOrBlank()) "Stat" else rows[i].category?:"Stat"
                        list.add(CategoryHeaderItem(cat))
                        for(index in 0 until (rows[i].headers?.size ?: 0)){
                            // A missing label or value becomes an empty string, and a missing rank
                            // becomes 0.
                            list.add(StatValueItem(rows[i].headers?.get(index)?.longLabel?:"",
                                rows[next].values?.get(index)?:"", rows[next].ranks?.get(index)?:0))
                        }
                    }
                }

            }
            i+=2
        }
        items = list
        adapter?.notifyDataSetChanged()
    }

    /**
     * Rebinds the current items without rebuilding them, picking up changes held by the bound
     * objects or category.
     */
    override fun onStatsUpdated() {
        adapter?.notifyDataSetChanged()
    }

    fun setTopStats(topStats: List<TopStat>, category: String) {
        val list = ArrayList<StatItem>(topStats.size)
        topStats.forEach {
            // Header stats are wrapped so they become sticky; the others go in unchanged because
            // TopStat is itself a StatItem.
            list.add(if(it.isHeader()) TopStatHeaderItem(it) else it)
        }

        items = list
        this.category = category
        adapter?.notifyDataSetChanged()
    }

    fun setRowsAndColumn(rows: List<StatRow>, column: Int) {
        val list = ArrayList<StatItem>(rows.size)
        rows.forEach {
            // Same wrapping as setTopStats: header rows are pinned and other rows are added as
            // they are.
            list.add(if(it.isHeader()) StatRowHeaderItem(it) else it)
        }
        items = list
        this.selectedColumn = column

        adapter?.notifyDataSetChanged()
    }


}
