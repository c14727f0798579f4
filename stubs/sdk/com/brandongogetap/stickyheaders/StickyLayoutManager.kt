// Stand-in for bgogetap StickyHeaders (not the real library): a plain vertical LinearLayoutManager; headers scroll with the list.
package com.brandongogetap.stickyheaders

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler

/**
 * headerHandler is never read. In the library it supplies the adapter data from which headers are
 * found and pinned.
 */
class StickyLayoutManager(context: Context?, headerHandler: StickyHeaderHandler) : LinearLayoutManager(context)
