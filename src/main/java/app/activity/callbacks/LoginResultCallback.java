/*
 * Handles the Boolean login result for the login activity, dismissing its loading dialog either
 * way. On failure a long toast is shown and the user stays on the login screen. On success the
 * pending email-verification entry is removed from secure storage, and BottomActivity starts in a
 * fresh task before the login activity finishes.
 */
package app.activity.callbacks;

import android.content.Intent;
import android.widget.Toast;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import app.media.api.ApiCallback;

import net.elriren.elriRen.activities.BottomActivity;
import net.elriren.elriRen.activities.LoginActivity;

public class LoginResultCallback implements ApiCallback {
    public final LoginActivity activity;

    @Override
    public void onResult(Object result) {
        boolean success = ((Boolean) result).booleanValue();
        // Dismissed before branching, so neither outcome leaves the loading dialog on screen.
        this.activity.loadingDialog.dismiss();
        if (!success) {
            Toast.makeText(this.activity, "Couldn't get user info", Toast.LENGTH_LONG).show();
            return;
        }
        // Removed only on success, so a failed attempt keeps the pending entry.
        SecurePreferences.removeValue("pendingVerifyEmail");
        Intent intent = new Intent(this.activity, BottomActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // CLEAR_TASK takes effect only with NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(intent);
        this.activity.finish();
    }

    public LoginResultCallback(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }
}
