/*
 * Base for YouTube player screens that handles a failed player initialization. A user-recoverable
 * error shows the library's recovery dialog under request code 1. When that dialog returns, the
 * subclass's provider is initialized again. Other errors show a long toast with the error text.
 */
package br.com.ixnorio.igreja.videos

import android.content.Intent
import android.widget.Toast

import br.com.ixnorio.igreja.R

import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer

abstract class YouTubeFailureRecoveryActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {
    private val RECOVERY_DIALOG_REQUEST = 1

    override fun onInitializationFailure(provider: YouTubePlayer.Provider,  errorReason: YouTubeInitializationResult) {

        if (errorReason.isUserRecoverableError) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show()
        } else {
            // The error_player_youtube string is used as a format with the error's text as its
            // argument.
            val error = String.format(getString(R.string.error_player_youtube), errorReason.toString())
            Toast.makeText(this, error, Toast.LENGTH_LONG).show()
        }
    }

    override fun onActivityResult(requestCode: Int,resultCode: Int,data: Intent?) {
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization after returning from the recovery dialog
            getYouTubePlayerProvider().initialize(getString(R.string.youtube_api_key), this)
        }
    }

    /**
     * Subclasses return the player view or fragment, which is re-initialized after recovery.
     */
    protected abstract fun getYouTubePlayerProvider(): YouTubePlayer.Provider
}
