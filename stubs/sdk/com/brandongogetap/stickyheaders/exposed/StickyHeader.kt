// Stand-in for bgogetap StickyHeaders' exposed types (not the real library).
package com.brandongogetap.stickyheaders.exposed

interface StickyHeader

interface StickyHeaderHandler {
    fun getAdapterData(): List<*>
}
