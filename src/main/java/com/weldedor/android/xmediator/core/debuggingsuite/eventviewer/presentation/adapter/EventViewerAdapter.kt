/*
 * Backs a list view of viewer events. updateData replaces the whole list and notifies the view.
 * getView reuses or inflates a ViewerEventView and passes it the event along with the tick
 * subscription function given to the constructor.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import kotlinx.coroutines.Job

internal class EventViewerAdapter(
    private val subscribeToTicks: (onTick: () -> Unit) -> Job
) : BaseAdapter() {

    private val items = mutableListOf<ViewerEvent>()

    override fun getCount(): Int {
        return items.count()
    }

    override fun getItem(position: Int): ViewerEvent {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids come from hashCode, so equal events share an id and unequal ones can collide.
        return items[position].hashCode().toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        // A recycled view that is not a ViewerEventView is thrown away and a fresh one is
        // inflated.
        val view = convertView as? ViewerEventView ?: inflateIntoView(parent)
        view.showEvent(item, subscribeToTicks)
        return view
    }

    fun updateData(newEvents: List<ViewerEvent>) {
        // Clearing first means duplicates in newEvents are kept, not merged with old entries.
        items.clear()
        items.addAll(newEvents)
        notifyDataSetChanged()
    }

    private fun inflateIntoView(container: ViewGroup): ViewerEventView {
        return LayoutInflater.from(container.context)
            .inflate(R.layout.com_weldedor_list_item_ad_event, container, false) as ViewerEventView
    }
}
