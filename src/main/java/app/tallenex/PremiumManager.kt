/*
 * Routes static-style calls to a helper singleton reached through c_2.S.a() and drives a
 * permission request with dialogs. initPremiumHelper hands the Application and a configuration
 * built with two false flags to c_2.S.c. The premium status, offers, paywall, interstitial and
 * logging calls each go through c_2.S.a(). requestPermissions sets four callbacks on the requester
 * and then calls request. Grant and denial invoke the optional lambdas, a rationale request shows
 * an explaining dialog, and permanent denial may show a dialog pointing to settings.
 */
package app.tallenex

import analytics.PremiumLogger
import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.sybevio.tallenex2.R
import com.zipoapps.premiumhelper.c_2
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import com.zipoapps.premiumhelper.ui.settings.b_2
import permissions.PermissionRequester
import permissions.PermissionUtils

object PremiumManager {
    
    @JvmStatic
    fun createSettingsFragment(configBuilder: b_2.a_2): SettingsFragment {
        return SettingsFragment().apply {
            // The Bundle returned by configBuilder.a() becomes the fragment's arguments.
            arguments = configBuilder.a()
        }
    }

    @JvmStatic
    fun isPremium(): Boolean {
        return c_2.S.a().e0()
    }

    @JvmStatic
    fun hasPermissions(context: Context, permission: Array<String>): Boolean {
        for (item in permission) {
            // Stops at the first missing permission, and an empty array returns true.
            if (!PermissionUtils.hasPermission(context, item)) return false
        }
        return true
    }

    fun refreshPremiumStatus() {
        c_2.S.a().g0()
    }

    fun initPremiumHelper(application: Application) {
        val appConfig = PremiumHelperConfiguration.a_2(application, false)
            .b(false)
            .a()
        c_2.S.c(application, appConfig)
    }

    @JvmStatic
    fun showInterstitial(activity: Activity?, delay: Int) =
        activity?.let {
            c_2.u0(
                c_2.S.a(),
                it as AppCompatActivity,
                -1,
                delay,
                null,
                8,
                null
            )
        }

    @JvmStatic
    fun requestPermissions(
        context: Context,
        permissionRequester: PermissionRequester,
        onGranted: (() -> Unit)?,
        onDenied: (() -> Unit)?
    ) {
        permissionRequester
            .onGranted { onPermissionGranted(onGranted, it) }
            .onDenied { requester, results -> onPermissionDenied(onDenied, requester, results) }
            .onRationale { requester, requestList -> showPermissionRationale(context, permissionRequester, requester, requestList) }
            .onPermanentlyDenied { requester, results, showDialog -> showSettingsDialog(context, requester, results, showDialog) }
            .request()
    }

    private fun onPermissionGranted(onGranted: (() -> Unit)?, requester: PermissionRequester) {
        onGranted?.invoke()
    }

    private fun onPermissionDenied(onDenied: (() -> Unit)?, requester: PermissionRequester, results: Map<*, *>) {
        onDenied?.invoke()
    }

    /**
     * The dialog is shown for the requester given to requestPermissions, using the shared title
     * and OK strings.
     */
    private fun showPermissionRationale(context: Context, requester: PermissionRequester, currentRequester: PermissionRequester, requestList: List<*>) {
        val title = context.getString(R.string.permissions_required)
        val rationaleMessage = context.getString(R.string.rationale_permission)
        val okButton = context.getString(R.string.OK)
        
        PermissionUtils.showRationale(context, requester, title, rationaleMessage, okButton)
    }

    private fun showSettingsDialog(context: Context, requester: PermissionRequester, results: Map<*, *>, showDialog: Boolean) {
        // Without the flag nothing is shown, and the onDenied lambda is not called on this path
        // either.
        if (showDialog) {
            val title = context.getString(R.string.permissions_required)
            val message = context.getString(R.string.permission_settings_message)
            val okButton = context.getString(R.string.OK)
            val cancelButton = context.getString(R.string.cancel)
            
            PermissionUtils.showOpenSettingsDialog(context, title, message, okButton, cancelButton)
        }
    }

    @JvmStatic
    fun logEvent(event: String) {
        PremiumLogger.logEvent(c_2.S.a().G(), event, null, false, 6, null)
    }

    fun showOffers() {
        c_2.S.a().d0().j()
    }

    @JvmStatic
    fun showPaywall(activity: Activity?, source: String) =
        activity?.let {
            c_2.S.a().U().b(it, source)
        }
}
