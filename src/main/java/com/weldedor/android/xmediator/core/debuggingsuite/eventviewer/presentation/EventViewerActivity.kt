/*
 * Shows debugging-suite events in a list that updates whenever the view model emits a new batch,
 * and gives rows a 500 ms tick while the app is in the foreground. Two scopes on the main
 * dispatcher split the work: mainScope collects visibility changes and event batches, and
 * tickerScope holds the tick collectors that rows start through the adapter callback. Going to the
 * background cancels only the tick collectors; coming back builds a fresh ticker flow and redraws
 * the list. onDestroy clears the view model and cancels both scopes.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter.EventViewerAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter.ViewerEventView
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget.X3MToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.tickerFlow
import com.weldedor.android.xmediator.core.di.DIComponent
import com.weldedor.android.xmediator.core.internal.AppVisibility
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

internal class EventViewerActivity : Activity() {

    private lateinit var viewModel: EventViewerViewModel
    private lateinit var binding: EventViewerActivityBinding

    private lateinit var mainScope: CoroutineScope
    /**
     * Kept apart from mainScope so that going to the background can stop the tick jobs while the
     * visibility and event collectors keep running.
     */
    private lateinit var tickerScope: CoroutineScope
    private lateinit var appVisibilityState: AppVisibilityState
    /**
     * Stays null until the first FOREGROUND emission, so a row that asks for ticks before then
     * collects nothing because of the safe call.
     */
    private var tickerFlow: Flow<Unit>? = null

    private lateinit var adapter: EventViewerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_x3m_red)
        setContentView(R.layout.com_weldedor_layout_activity_event_viewer)

        actionBar?.hide()

        val application = DIComponent.application
        viewModel = DIComponent.eventViewerViewModel()

        mainScope = CoroutineScope(DispatcherProvider().main())
        tickerScope = CoroutineScope(DispatcherProvider().main())
        appVisibilityState = AppVisibilityState()

        mainScope.launch {
            appVisibilityState.visibility().collect { visibility ->
                when (visibility) {
                    AppVisibility.FOREGROUND -> {
                        // A new flow is made on each return to the foreground, since collectors of
                        // the earlier one were cancelled on BACKGROUND.
                        tickerFlow = 500.milliseconds.tickerFlow()
                        adapter.notifyDataSetChanged()
                    }
                    // cancelChildren stops the running tick jobs but leaves the scope active, so
                    // later launches from the adapter still work; cancel would end the scope for
                    // good.
                    AppVisibility.BACKGROUND -> tickerScope.coroutineContext.cancelChildren()
                }
            }
        }

        // Each request launches its own collector, which runs the row's action once per tick until
        // tickerScope's children are cancelled.
        adapter = EventViewerAdapter { viewAction ->
            tickerScope.launch { tickerFlow?.collect { viewAction() } }
        }

        setupViews()

        mainScope.launch {
            viewModel.latestEvents.collect {
                adapter.updateData(it)
            }
        }
    }

    private fun setupViews() {
        binding = EventViewerActivityBinding.bind(this)
        binding.toolbar.setNavigationAction {
            finish()
        }
        binding.eventsList.adapter = adapter
        // Lets a row that leaves the screen run its own recycle hook; views of any other type are
        // ignored.
        binding.eventsList.setRecyclerListener(::recycleEventView)
    }

    override fun onDestroy() {
        // This is a plain Activity with no ViewModel owner, so the view model is cleared here by
        // hand before the scopes stop.
        viewModel.onCleared()
        mainScope.cancel()
        tickerScope.cancel()
        super.onDestroy()
    }

    class EventViewerActivityBinding private constructor(
        val toolbar: X3MToolbar,
        val eventsList: ListView,
    ) {

        companion object {
            fun bind(activity: EventViewerActivity) = EventViewerActivityBinding(
                activity.findViewById(R.id.toolbar),
                activity.findViewById(R.id.eventsList),
            )
        }
    }

    companion object {
        /**
         * Logs the request, then starts the activity with the given context.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating EventViewerActivity..." }
            context.startActivity(Intent(context, EventViewerActivity::class.java))
        }

        private fun recycleEventView(view: View) {
            (view as? ViewerEventView)?.onViewRecycled()
        }
    }
}
