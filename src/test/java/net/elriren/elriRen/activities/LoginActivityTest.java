/*
 * Drives the login screen under Robolectric against ServerTestBase's test server. The tests cover
 * a missing password, a login started from the launcher intent, a server entry that cannot be
 * reached, e-mail verification through VIEW links, and a logout that clears the stored login. Each
 * test builds the activity through its full lifecycle, fills usernameField and passwordField and
 * clicks loginButton. It then reads the outcome from the next started activity, the latest dialog
 * or the latest toast. Server effects are awaited through suppliers that give null until the
 * expected state shows.
 */
package net.elriren.elriRen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import app.media.ElrirenApi;
import de.adorsys.android.securestoragelibrary.SecurePreferences;
import net.elriren.elriRen.R;
import net.elriren.elriRen.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTestBase {

    @Test
    public void emptyPasswordMarksTheField() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.usernameField.setText("alice");
        activity.loginButton.performClick();
        // Only the username is filled, so the password check alone decides the outcome, and no
        // activity is started, which shows the login stops before any request.
        assertEquals(activity.getString(R.string.fill_password), activity.passwordField.getError().toString());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void launcherLoginOpensTheMainScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is resolved from the manifest rather than named, and the cast to
        // LoginActivity below asserts that the launcher entry is the login screen.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        LoginActivity activity = (LoginActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        activity.usernameField.setText("alice");
        activity.passwordField.setText("alice-secret");
        activity.loginButton.performClick();
        AtomicReference<Intent> started = new AtomicReference<>();
        // getNextStartedActivity consumes the queued intent, so updateAndGet keeps the first
        // non-null one and later polls cannot overwrite it with null.
        await(() -> started.updateAndGet(i -> i != null ? i : Shadows.shadowOf(activity).getNextStartedActivity()));
        assertEquals(BottomActivity.class.getName(), started.get().getComponent().getClassName());
    }

    /** The text of the latest dialog's message, when it is the one expected. */
    private static String dialogMessage(String expected) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        // Gives null when there is no dialog, no message view, a dismissed dialog or a different
        // text, so a wait on it continues until that exact message is showing.
        return message != null && dialog.isShowing() && expected.equals(message.getText().toString()) ? expected : null;
    }

    private static String toast(String expected) {
        // Comparing from expected's side also covers the case where no toast has been shown yet,
        // which gives null rather than an exception.
        return expected.equals(ShadowToast.getTextOfLatestToast()) ? expected : null;
    }

    @Test
    public void unreachableServerEntryEndsInNetworkError() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner servers = activity.findViewById(R.id.sp_server_ip);
        // Idling the main looper lets the spinner's selection listener run, which must store the
        // chosen URL both in SecurePreferences and in ElrirenApi.baseUrl.
        servers.setSelection(1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://media-server.example/", SecurePreferences.getStringValue("serverIP", ""));
        assertEquals("https://media-server.example/", ElrirenApi.baseUrl);
        activity.usernameField.setText("alice");
        activity.passwordField.setText("alice-secret");
        activity.loginButton.performClick();
        // The base URL now points at the chosen entry instead of the test server, so the login
        // attempt ends in the network-error toast.
        await(() -> toast(activity.getString(R.string.network_error)));
    }

    @Test
    public void verificationLinkVerifiesTheAccount() {
        AtomicReference<JSONObject> signedUp = new AtomicReference<>();
        // Signing up makes the test server record a verification link, which the test reads back
        // instead of building one.
        ElrirenApi.signUp("ana", "ana@example.test", "ana-secret", "2001-03-05", signedUp::set);
        await(signedUp);
        String link = server.lastVerificationLink();
        // Every token value is replaced, e.g. token=abc&x=1 becomes token=wrong&x=1, so the server
        // rejects the link while the rest of the URL stays intact.
        Intent wrongLink = new Intent(Intent.ACTION_VIEW, Uri.parse(link.replaceAll("token=[^&]*", "token=wrong")));
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, wrongLink).setup();
        LoginActivity activity = controller.get();
        await(() -> dialogMessage(activity.getString(R.string.verify_email_fail)));
        // Not verified yet: the server refuses the login
        activity.usernameField.setText("ana");
        activity.passwordField.setText("ana-secret");
        activity.loginButton.performClick();
        await(() -> toast(activity.getString(R.string.login_denied)));
        // newIntent hands the genuine link to the same, already created activity, so the success
        // dialog below can only come from its new-intent handling.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        await(() -> dialogMessage(activity.getString(R.string.verify_email_success)));
        assertTrue(login("ana", "ana-secret"));
    }

    @Test
    public void logoutForgetsTheStoredLogin() {
        // The credentials a successful login stores
        SecurePreferences.setValue("username", "alice");
        SecurePreferences.setValue("password", "alice-secret");
        // With credentials already stored, the login screen logs in on creation without any click
        // and opens the main screen.
        LoginActivity auto = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AtomicReference<Intent> started = new AtomicReference<>();
        await(() -> started.updateAndGet(i -> i != null ? i : Shadows.shadowOf(auto).getNextStartedActivity()));
        assertEquals(BottomActivity.class.getName(), started.get().getComponent().getClassName());

        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        options.findViewById(R.id.btn_profile_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button confirms the logout; idling lets the work it posts on the main
        // looper finish before the checks.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent next = Shadows.shadowOf(options).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Both the stored password and the API session id must be gone, otherwise the next login
        // screen would log in again on its own.
        assertFalse(SecurePreferences.contains("password"));
        assertEquals("", ElrirenApi.getSessionId());

        // The login screen opened with the intent the logout produced must stay put with an empty
        // password field, unlike the automatic login above.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", login.passwordField.getText().toString());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }
}
