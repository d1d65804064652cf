// Stand-in for the outside permission library that PremiumManager drives: a real runtime-permission
// request through the activity's result launcher, with rationale and settings dialogs.
package permissions

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/** Keeps the handlers that PremiumManager attaches, then asks. */
abstract class PermissionRequester {
    protected var granted: ((PermissionRequester) -> Unit)? = null
    protected var denied: ((PermissionRequester, Map<String, Boolean>) -> Unit)? = null
    protected var rationale: ((PermissionRequester, List<String>) -> Unit)? = null
    protected var permanentlyDenied: ((PermissionRequester, Map<String, Boolean>, Boolean) -> Unit)? = null

    fun onGranted(action: (PermissionRequester) -> Unit) = apply { granted = action }

    fun onDenied(action: (PermissionRequester, Map<String, Boolean>) -> Unit) = apply { denied = action }

    fun onRationale(action: (PermissionRequester, List<String>) -> Unit) = apply { rationale = action }

    fun onPermanentlyDenied(action: (PermissionRequester, Map<String, Boolean>, Boolean) -> Unit) =
        apply { permanentlyDenied = action }

    /** Runs the granted handler when all are held, else asks, after a rationale where due. */
    abstract fun request()

    /** Asks the system at once. */
    abstract fun launch()
}

/** Registers its result launcher when constructed, so it must be made before the activity starts. */
class PermissionHelper(private val activity: AppCompatActivity, private val permissions: Array<String>) :
    PermissionRequester() {
    private val launcher =
        activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            when {
                permissions.all { PermissionUtils.hasPermission(activity, it) } -> granted?.invoke(this)
                results.any { !it.value && !activity.shouldShowRequestPermissionRationale(it.key) } ->
                    permanentlyDenied?.invoke(this, results, true)
                else -> denied?.invoke(this, results)
            }
        }

    override fun request() {
        val missing = permissions.filterNot { PermissionUtils.hasPermission(activity, it) }
        when {
            missing.isEmpty() -> granted?.invoke(this)
            missing.any { activity.shouldShowRequestPermissionRationale(it) } -> rationale?.invoke(this, missing)
            else -> launch()
        }
    }

    override fun launch() = launcher.launch(permissions)
}

object PermissionUtils {
    fun hasPermission(context: Context, permission: String) =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    fun showRationale(context: Context, requester: PermissionRequester, title: String, message: String, ok: String) {
        AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(ok) { _, _ -> requester.launch() }.show()
    }

    fun showOpenSettingsDialog(context: Context, title: String, message: String, ok: String, cancel: String) {
        AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(ok) { _, _ ->
                context.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)),
                )
            }.setNegativeButton(cancel, null).show()
    }
}
