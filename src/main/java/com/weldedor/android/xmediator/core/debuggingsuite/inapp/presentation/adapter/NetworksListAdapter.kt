/*
 * Feeds a ListView with NetworkItemView rows from a list that submitList replaces whole, and
 * reports row clicks by position to one optional listener.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.NetworkUI

internal class NetworksListAdapter : BaseAdapter() {

    private val items = mutableListOf<NetworkUI>()
    private var onItemClick: ((Int) -> Unit)? = null

    fun setOnItemClickListener(listener: ((Int) -> Unit)?) {
        onItemClick = listener
    }

    fun submitList(networks: List<NetworkUI>) {
        items.clear()
        items.addAll(networks)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): NetworkUI = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view is reused only when it is a NetworkItemView; anything else is dropped
        // for a new row.
        val view = convertView as? NetworkItemView ?: NetworkItemView(parent.context)
        view.show(getItem(position))
        // Set again on every bind because a reused row still carries its old position's listener;
        // onItemClick itself is read at click time.
        view.setOnClickListener { onItemClick?.invoke(position) }
        return view
    }
}
