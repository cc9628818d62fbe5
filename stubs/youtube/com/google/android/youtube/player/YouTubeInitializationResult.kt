// Stand-in for the YouTube Android Player API (com.google.android.youtube.player.
// YouTubeInitializationResult), which no registry here serves. The outcomes of initializing a
// player; the recoverable ones give a dialog telling the user what is missing.
package com.google.android.youtube.player

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

enum class YouTubeInitializationResult {
    SUCCESS,
    INTERNAL_ERROR,
    UNKNOWN_ERROR,
    SERVICE_MISSING,
    SERVICE_VERSION_UPDATE_REQUIRED,
    SERVICE_DISABLED,
    SERVICE_INVALID,
    ERROR_CONNECTING_TO_SERVICE,
    CLIENT_LIBRARY_UPDATE_REQUIRED,
    NETWORK_ERROR,
    DEVELOPER_KEY_INVALID,
    INVALID_APPLICATION_SIGNATURE;

    /** True when the user can fix it (install, update or enable the YouTube app). */
    val isUserRecoverableError: Boolean
        get() = this == SERVICE_MISSING || this == SERVICE_VERSION_UPDATE_REQUIRED || this == SERVICE_DISABLED

    /**
     * A dialog explaining the problem. Its button opens the YouTube app's store page for a result
     * under [requestCode], so [activity] can retry in onActivityResult.
     */
    fun getErrorDialog(activity: Activity, requestCode: Int): Dialog {
        val message = when (this) {
            SERVICE_MISSING -> "The YouTube app is not installed."
            SERVICE_VERSION_UPDATE_REQUIRED -> "The YouTube app needs an update."
            SERVICE_DISABLED -> "The YouTube app is disabled."
            else -> "YouTube is not available ($name)."
        }
        return AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                try {
                    activity.startActivityForResult(
                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.youtube")),
                        requestCode)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
            .create()
    }
}
