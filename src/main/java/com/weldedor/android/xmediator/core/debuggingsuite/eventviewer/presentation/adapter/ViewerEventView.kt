/*
 * Renders one row of the event viewer list. It is a horizontal LinearLayout that inflates its item
 * layout in init, stores a holder of its child views in its tag, and fills those views in
 * showEvent from a ViewerEvent. showEvent sets the placement id, ad-type icon, event label, chip
 * colours and optional network name, and shows the event's age through formatTimeAgo. A Job from
 * the caller's subscribeToTicks keeps that age current. The view holds at most one such Job and
 * cancels it on rebind, on onViewRecycled and on detach, so a row never keeps updating for an
 * event it no longer shows.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.getNetworkName
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.di.DIComponent
import com.weldedor.android.xmediator.core.internal.TimeProvider
import kotlinx.coroutines.Job
import java.text.SimpleDateFormat
import java.util.Locale

internal class ViewerEventView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Looks up the child views once, so it must be built after the layout is inflated into root;
     * init guarantees this by creating it after inflate.
     */
    class ViewerEventViewHolder(val root: ViewerEventView) {
        val placementId: TextView = root.findViewById(R.id.placementId)
        val date: TextView = root.findViewById(R.id.date)
        val image: ImageView = root.findViewById(R.id.image)
        val statusChip: TextView = root.findViewById(R.id.statusChip)
        val networkName: TextView = root.findViewById(R.id.networkName)
    }

    /**
     * Fixed pattern in Locale.US, used only when an event is at least one day old.
     */
    private val dateFormatter = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US)
    private val timeProvider: TimeProvider = DIComponent.timeProvider()
    /**
     * Current age-refresh subscription; null until the first showEvent call.
     */
    private var tickJob: Job? = null

    /**
     * Relies on tag still holding the holder stored in init; any other value in tag makes this
     * cast throw ClassCastException.
     */
    private val viewHolder: ViewerEventViewHolder get() = tag as ViewerEventViewHolder

    init {
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        inflate(context, R.layout.com_weldedor_layout_list_item_viewer_event, this)
        setBackgroundResource(R.drawable.com_weldedor_drawable_background_network_item)
        // Set last, so the holder's findViewById calls find the children that inflate just added.
        tag = ViewerEventViewHolder(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the ticker so a detached row does not keep rewriting its date text.
        tickJob?.cancel()
    }

    /**
     * Meant for the list adapter to call when the row is recycled, so ticks for the old item stop
     * before the row is rebound.
     */
    fun onViewRecycled() {
        tickJob?.cancel()
    }

    /**
     * subscribeToTicks takes the refresh callback and returns the Job that drives it; this view
     * then owns that Job and is responsible for cancelling it.
     */
    fun showEvent(item: ViewerEvent, subscribeToTicks: (() -> Unit) -> Job) {
        viewHolder.placementId.text = item.placementId
        // Sets the age at once, so the row is correct before the first tick arrives.
        viewHolder.date.text = formatTimeAgo(item.timestamp, context)

        val adTypeIcon = when (item.adType) {
            AdType.BANNER -> R.drawable.com_weldedor_drawable_icon_ad_type_ban
            AdType.INTERSTITIAL -> R.drawable.com_weldedor_drawable_icon_ad_type_itt
            AdType.REWARDED -> R.drawable.com_weldedor_drawable_icon_ad_type_rew
        }
        viewHolder.image.setImageDrawable(ContextCompat.getDrawable(context, adTypeIcon))

        val eventLabel = when (item.type) {
            ViewerEvent.Type.Created -> R.string.com_weldedor_string_event_type_created
            ViewerEvent.Type.MatchedRequest -> R.string.com_weldedor_string_event_type_matched_request
            ViewerEvent.Type.Impression -> R.string.com_weldedor_string_event_type_impression
            ViewerEvent.Type.Clicked -> R.string.com_weldedor_string_event_type_clicked
            ViewerEvent.Type.EarnedReward -> R.string.com_weldedor_string_event_type_earned_reward
            ViewerEvent.Type.Loading -> R.string.com_weldedor_string_event_type_loading
            ViewerEvent.Type.FailedRequest -> R.string.com_weldedor_string_event_type_failed_request
            ViewerEvent.Type.UnmatchedRequest -> R.string.com_weldedor_string_event_type_unmatched_request
            ViewerEvent.Type.ImpressionError -> R.string.com_weldedor_string_event_type_impression_error
            ViewerEvent.Type.Closed -> R.string.com_weldedor_string_event_type_closed
            ViewerEvent.Type.Destroyed -> R.string.com_weldedor_string_event_type_destroyed
        }
        viewHolder.statusChip.text = context.getString(eventLabel)

        // Cancel the previous item's ticker first; otherwise a reused row would have two callbacks
        // writing different timestamps into the same date view.
        tickJob?.cancel()
        tickJob = subscribeToTicks { viewHolder.date.text = formatTimeAgo(item.timestamp, context) }

        // Show the network name only when the event carries a load result with one
        val currentLoadResult = item.loadResult
        val networkDisplayName = currentLoadResult?.getNetworkName()
        if (networkDisplayName != null) {
            viewHolder.networkName.text = networkDisplayName
            viewHolder.networkName.visibility = VISIBLE
        } else {
            viewHolder.networkName.visibility = GONE
        }

        // Each event type maps to a text style and a matching chip background: Created through
        // EarnedReward are green, Loading is yellow, the three error types are red, and Closed and
        // Destroyed are gray.
        val (textAppearance, background) = when (item.type) {
            ViewerEvent.Type.Created,
            ViewerEvent.Type.MatchedRequest,
            ViewerEvent.Type.Impression,
            ViewerEvent.Type.Clicked,
            ViewerEvent.Type.EarnedReward -> R.style.DebuggingSuiteTheme_Text_Chip_Green to R.drawable.com_weldedor_drawable_chip_background_green
            ViewerEvent.Type.Loading -> R.style.DebuggingSuiteTheme_Text_Chip_Yellow to R.drawable.com_weldedor_drawable_chip_background_yellow
            ViewerEvent.Type.FailedRequest,
            ViewerEvent.Type.UnmatchedRequest,
            ViewerEvent.Type.ImpressionError -> R.style.DebuggingSuiteTheme_Text_Chip_Red to R.drawable.com_weldedor_drawable_chip_background_red
            ViewerEvent.Type.Closed,
            ViewerEvent.Type.Destroyed -> R.style.DebuggingSuiteTheme_Text_Chip_Gray to R.drawable.com_weldedor_drawable_chip_background_gray
        }
        // Style and background are both applied on every bind, replacing whatever colours the
        // previous item left on the reused chip.
        TextViewCompat.setTextAppearance(viewHolder.statusChip, textAppearance)
        viewHolder.statusChip.background = ContextCompat.getDrawable(context, background)
    }

    /**
     * Branches are tested in order and the first match wins, so the effective bands are: diff up
     * to 10,000 ms, then seconds up to 59,999 ms, minutes up to 3,599,999 ms, hours up to
     * 86,399,999 ms, and an absolute date beyond that. For example, a diff of 125,000 ms matches
     * the minutes branch and gives 125,000/1000/60 = 2. A future timestamp gives a negative diff
     * and lands in the first branch.
     */
    internal fun formatTimeAgo(timestamp: Long, context: Context): String {
        // Calculate the difference between the desired time and the current time
        val diff = timeProvider.currentTimeMillis() - timestamp
        return when (diff) {
            in Long.MIN_VALUE..10_000L -> context.getString(
                R.string.com_weldedor_string_time_few_seconds_ago
            )

            in 10L..<60_000L -> (diff / 1000).toInt().let {
                // Integer division truncates, so 59,999 ms becomes 59; the count is passed both to
                // choose the plural form and as the format argument.
                context.resources.getQuantityString(
                    R.plurals.com_weldedor_string_time_plural_seconds_ago,
                    it,
                    it
                )
            }

            in 60L..<3_600_000L -> (diff / 1000 / 60).toInt()
                .let {
                    // Truncation never rounds up: 3,599,999 ms gives 59 minutes, not one hour.
                    context.resources.getQuantityString(
                        R.plurals.com_weldedor_string_time_plural_minutes_ago,
                        it,
                        it
                    )
                }

            in 3600L..<86_400_000L -> (diff / 1000 / 60 / 60).toInt()
                .let {
                    // For example, 7,200,000 ms gives 2 hours.
                    context.resources.getQuantityString(
                        R.plurals.com_weldedor_string_time_plural_hours_ago,
                        it,
                        it
                    )
                }

            else -> {
                // A diff of 86,400,000 ms or more shows the absolute date and time instead of a
                // relative age.
                return dateFormatter.format(timestamp)
            }
        }
    }
}
