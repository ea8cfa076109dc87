/*
 * Shows a privacy settings screen with consent details and lets the user copy two consent strings
 * to the clipboard. In onCreate the screen inflates its layout, gets its view model from
 * DIComponent, creates a coroutine scope on the main dispatcher, binds the views and then launches
 * two blocks in that scope. Each copy button reads the text currently shown in its text view, puts
 * it on the clipboard as plain text and shows a toast. onDestroy clears the view model and cancels
 * the scope, which stops any work still running in the launched blocks.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.view

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget.X3MToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.Consent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.di.DIComponent
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class PrivacySettingsActivity : Activity() {

    companion object {
        /**
         * Logs at info level in the debugging suite category, then starts this activity with an
         * explicit intent from the given context.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating PrivacySettingsActivity..." }
            Intent(context, PrivacySettingsActivity::class.java).also { context.startActivity(it) }
        }
    }

    /**
     * Holds direct references to the screen's views; because the constructor is private, an
     * instance can only be created through bind.
     */
    class PrivacySettingsActivityBinding private constructor(
        val toolbar: X3MToolbar,
        val buttonCopyTcString: View,
        val buttonCopyAcString: View,
        val tcStringTextView: TextView,
        val acStringTextView: TextView,
        val consentInformationContainer: View,
        val gdprAppliesTextView: TextView,
        val usPrivacyTextView: TextView,
        val hasUserConsentFlagTitle: TextView,
        val hasUserConsentFlag: TextView,
        val usPrivacyFlag: TextView,
        val childDirectedFlag: TextView,
        val cmpIntegrationTitle: View,
        val vendorsListButton: View,
        val unsupportedVendors: TextView,
        val notGrantedVendors: TextView,
    ) {
        companion object {
            /**
             * Looks up every view by id in the activity's current content, so it must run after
             * setContentView has inflated the layout that defines these ids.
             */
            fun bind(activity: PrivacySettingsActivity) = PrivacySettingsActivityBinding(
                toolbar = activity.findViewById(R.id.toolbar),
                buttonCopyTcString = activity.findViewById(R.id.button_copy_tcstring),
                buttonCopyAcString = activity.findViewById(R.id.button_copy_ac_string),
                tcStringTextView = activity.findViewById(R.id.x3m_tcstring),
                acStringTextView = activity.findViewById(R.id.x3m_additional_consent),
                consentInformationContainer = activity.findViewById(R.id.x3m_consent_information_container),
                gdprAppliesTextView = activity.findViewById(R.id.x3m_gdpr_applies),
                usPrivacyTextView = activity.findViewById(R.id.x3m_us_privacy),
                hasUserConsentFlagTitle = activity.findViewById(R.id.x3m_title_has_user_consent_id),
                hasUserConsentFlag = activity.findViewById(R.id.x3m_has_user_consent_flag),
                usPrivacyFlag = activity.findViewById(R.id.x3m_us_privacy_flag),
                childDirectedFlag = activity.findViewById(R.id.x3m_child_directed_flag),
                cmpIntegrationTitle = activity.findViewById(R.id.cmpIntegrationTitle),
                vendorsListButton = activity.findViewById(R.id.vendorsListButton),
                unsupportedVendors = activity.findViewById(R.id.unsupportedVendors),
                notGrantedVendors = activity.findViewById(R.id.notGrantedVendors),
            )
        }
    }

    /**
     * These three properties are set only in onCreate, so reading any of them before then throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var viewModel: PrivacySettingsViewModel
    internal lateinit var mainScope: CoroutineScope
    internal lateinit var binding: PrivacySettingsActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_x3m_red)

        setContentView(R.layout.com_weldedor_layout_activity_privacy_settings)
        actionBar?.hide()

        viewModel = DIComponent.privacySettingsViewModel()
        // The scope uses the main dispatcher, so the launched blocks run on the UI thread until
        // onDestroy cancels the scope.
        mainScope = CoroutineScope(DispatcherProvider().main())
        // Runs before the two launches so that binding is already set when either block starts.
        setupViews()
        mainScope.launch(block = PrivacySettingsActivityObserveViewModelClosure(this))
        mainScope.launch(block = PrivacySettingsActivityObserveViewModelClosure2(this))
    }

    private fun setupViews() {
        binding = PrivacySettingsActivityBinding.bind(this)

        // The toolbar's navigation action closes the screen.
        binding.toolbar.setNavigationAction { finish() }

        binding.buttonCopyTcString.setOnClickListener { onCopyTcStringClicked() }
        binding.buttonCopyAcString.setOnClickListener { onCopyAcStringClicked() }
    }

    override fun onDestroy() {
        // Clears the view model first, then cancels the scope, and calls super last.
        viewModel.onCleared()
        mainScope.cancel()
        super.onDestroy()
    }

    /**
     * The receiver is this activity at its only call site, and the method reads the activity's
     * binding, so it needs setupViews to have run. It copies whatever text is displayed at the
     * moment of the click.
     */
    private fun Activity.onCopyTcStringClicked() {
        val tcString = binding.tcStringTextView.text.toString()
        val toast = getString(R.string.com_weldedor_string_iab_tcstring_copied)
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).also { service ->
            val clip = ClipData.newPlainText("IABTCF_TCString", tcString)
            service.setPrimaryClip(clip)
            Toast.makeText(this, toast, Toast.LENGTH_SHORT).show()
        }
    }

    private fun Activity.onCopyAcStringClicked() {
        // Works like the TC string copy but uses the additional consent text view, clip label and
        // toast message.
        val tcString = binding.acStringTextView.text.toString()
        val toast = getString(R.string.com_weldedor_string_iab_addtl_copied)
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).also { service ->
            val clip = ClipData.newPlainText("IABTCF_AddtlConsent", tcString)
            service.setPrimaryClip(clip)
            Toast.makeText(this, toast, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns true only when tcString is null; an empty string returns false, so the flag would
     * stay hidden for "".
     */
    internal fun shouldShowUserConsentFlag(consent: Consent): Boolean = consent.tcString == null
}
