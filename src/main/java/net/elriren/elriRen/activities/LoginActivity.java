/*
 * Signs the user in, either automatically with credentials kept in SecurePreferences or through
 * the login form. A successful login stores the credentials and fetches the current user, and the
 * result goes to LoginResultCallback. A failed login shows the reason and re-arms the button. The
 * screen also lets the user choose the server from a spinner, which saves the choice and reloads
 * the API base URL. Account-verification links that arrive as intent data are handled as well.
 */
package net.elriren.elriRen.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import app.media.CurrentUserHandler;
import app.media.ElrirenApi;
import app.media.api.LoginCallback;
import app.activity.callbacks.LoginResultCallback;
import app.dialog.LoadingDialog;

import net.elriren.elriRen.R;
import net.elriren.elriRen.RegisterActivity;

public class LoginActivity extends AppCompatActivity {

    public Button loginButton;
    public EditText usernameField;
    public EditText passwordField;

    public final LoadingDialog loadingDialog = new LoadingDialog();

    /**
     * Shows only one error at a time: the username is checked first, so when both fields are empty
     * only the username field is flagged.
     */
    public final View.OnClickListener loginClickListener = view -> {
        String text;
        if (usernameField.getText().length() > 0 && passwordField.getText().length() > 0)
            attemptLogin();
        else if (usernameField.getText().length() == 0) {
            text = getString(R.string.fill_username);
            usernameField.setError(text);
        } else {
            text = getString(R.string.fill_password);
            passwordField.setError(text);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginButton = findViewById(R.id.btn_login);

        usernameField = findViewById(R.id.et_login_username);
        passwordField = findViewById(R.id.et_login_password);

        // Runs the launching intent through onNewIntent, so a verification link that started the
        // activity is handled the same way as one delivered later.
        onNewIntent(getIntent());

        if (SecurePreferences.contains("username") && SecurePreferences.contains("password")) {
            usernameField.setText(SecurePreferences.getStringValue("username", ""));
            passwordField.setText(SecurePreferences.getStringValue("password", ""));
            // The button gets no listener while the automatic login runs, so it cannot start a
            // second request; attemptLogin puts the listener back if the login fails.
            loginButton.setOnClickListener(null);
            attemptLogin();
        } else {
            loginButton.setOnClickListener(loginClickListener);
        }

        // The default server is written only when no server has been stored yet, so a later choice
        // from the spinner is kept.
        if(!SecurePreferences.contains("serverIP"))
            SecurePreferences.setValue("serverIP", "https://media-server.example/");

        String serverIP = SecurePreferences.getStringValue("serverIP", "");

        final Spinner serverSpinner = findViewById(R.id.sp_server_ip);
        // The spinner position comes from a substring test: a stored server containing "vm"
        // selects index 0, and any other value selects index 1.
        serverSpinner.setSelection(serverIP.contains("vm") ? 0 : 1);
        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner also reports its initial selection once it is laid out, so this stores
                // the selected item, shows the toast and reloads the URL at startup too.
                SecurePreferences.setValue("serverIP", serverSpinner.getSelectedItem().toString());
                Toast.makeText(LoginActivity.this, "Servidor modificado", Toast.LENGTH_SHORT).show();
                ElrirenApi.loadServerUrl();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        findViewById(R.id.btn_signup).setOnClickListener(view -> {
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
        });
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Only intents with non-empty data count as links; the email and token query parameters go
        // to verifyAccount, and its boolean result picks the message.
        if(intent.getDataString() != null && !intent.getDataString().isEmpty()) {
            Uri deepLink = Uri.parse(intent.getDataString());
            ElrirenApi.verifyAccount(deepLink.getQueryParameter("email"), deepLink.getQueryParameter("token"), result -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("elriRen");
                builder.setMessage(getString(result ? R.string.verify_email_success : R.string.verify_email_fail));
                builder.setPositiveButton(R.string.ef_ok, null);
                builder.show();
            });
        }
    }

    public final void attemptLogin() {
        // The loading dialog stays up on success and is dismissed here only on failure.
        loadingDialog.showLoading(getSupportFragmentManager());
        ElrirenApi.login(usernameField.getText().toString(), passwordField.getText().toString(), (result, reason) -> {
            if (result) {
                // Credentials are saved only after the server accepts them, so the next onCreate
                // signs in automatically.
                SecurePreferences.setValue("username", usernameField.getText().toString());
                SecurePreferences.setValue("password", passwordField.getText().toString());
                LoginResultCallback callback = new LoginResultCallback(this);
                ElrirenApi.fetch(ElrirenApi.baseUrl + "api/auth/current", new CurrentUserHandler(callback));
            } else {
                loadingDialog.dismissAllowingStateLoss();
                // AccessDenied and Cooldown each have their own message; any other reason falls
                // back to the network error text.
                int errorMessage =
                        reason == LoginCallback.LoginError.AccessDenied ? R.string.login_denied :
                                reason == LoginCallback.LoginError.Cooldown ? R.string.auth_error_cooldown :
                                        R.string.network_error;
                Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                // Puts the listener back so a failed automatic login leaves a working button.
                loginButton.setOnClickListener(loginClickListener);
            }
        });
    }

}
