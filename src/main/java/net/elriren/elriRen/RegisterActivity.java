/*
 * Collects a registration form, checks it locally and with the server, and submits it. onCreate
 * wires three flows. Each edit of the username asks the server whether that nickname is free and
 * stores the answer in nicknameAvailable. Tapping the birthdate field opens a date picker that
 * fills both the shown text and the birthDate string sent to the server. The register button
 * checks the five fields and compares the two passwords, then calls ElrirenApi.signUp only when
 * the last nickname answer was positive; the reply opens either an error dialog or a dialog whose
 * OK closes the screen.
 */
package net.elriren.elriRen;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.media.ElrirenApi;
import app.media.api.ApiCallback;
import app.media.BooleanResponseHandler;
import app.dialog.DatePickerFragment;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    public EditText usernameField;
    public EditText emailField;
    public EditText passwordField;
    public EditText passwordCheckField;
    public EditText birthdateField;
    /**
     * Holds the five form fields in the order they are added in onCreate; the register button
     * walks this list to flag every empty one.
     */
    public ArrayList<EditText> inputFields = new ArrayList<>();

    /**
     * Starts false and is set only by the nickname check callback, so sign-up stays blocked until
     * a check has answered true; it holds the most recent answer received.
     */
    public boolean nicknameAvailable = false;
    /**
     * Filled only by the date picker listener, in year-month-day form, and passed as-is to signUp.
     */
    public String birthDate = "";

    public final void showSignupError(String code) {
        String errorMessage = "";

        // Only these two codes map to text; any other code still shows the dialog, with the empty
        // message.
        switch (code) {
            case "EMAIL_TAKEN":
                errorMessage = getString(R.string.auth_error_email_taken);
                break;
            case "INVALID_EMAIL":
                errorMessage = getString(R.string.auth_error_email_invalid);
                break;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("elriRen");
        dialog.setMessage(errorMessage);
        dialog.setPositiveButton(R.string.ef_ok, null);
        dialog.show();
    }

    public final void showVerifyEmailDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("elriRen");
        String message = getString(R.string.verify_email_instructions);
        dialog.setMessage(message);
        // Confirming the verification notice ends the registration flow by finishing this
        // activity.
        dialog.setPositiveButton(R.string.ef_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        usernameField = findViewById(R.id.et_register_username);
        emailField = findViewById(R.id.et_register_email);
        passwordField = findViewById(R.id.et_register_password);
        passwordCheckField = findViewById(R.id.et_register_password_check);
        birthdateField = findViewById(R.id.et_register_birthdate);

        inputFields.add(usernameField);
        inputFields.add(emailField);
        inputFields.add(passwordField);
        inputFields.add(passwordCheckField);
        inputFields.add(birthdateField);

        usernameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs on every change, so each keystroke sends its own check request with the
                // field's current text.
                String nickname = usernameField.getText().toString();
                ApiCallback handler = new ApiCallback() {
                    @Override
                    public void onResult(Object result) {
                        // The wrapped handler delivers a Boolean that is unboxed here; false puts
                        // the unavailable error on the field, true clears it.
                        boolean isAvailable = (boolean) result;
                        if (!isAvailable) {
                            usernameField.setError(getString(R.string.register_nick_unavailable));
                        } else {
                            usernameField.setError(null);
                        }

                        nicknameAvailable = isAvailable;
                    }
                };

                // Uri.encode escapes the nickname so characters such as spaces or & cannot break
                // the query string.
                ElrirenApi.fetch(ElrirenApi.baseUrl + "api/signup/nickname/check?nickname=" + Uri.encode(nickname),
                        new BooleanResponseHandler(handler));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        birthdateField.setOnClickListener(v -> {
            // Shown as dd-MM-yyyy, sent as yyyy-MM-dd; the picker's month is zero-based
            DatePickerDialog.OnDateSetListener listener = (view, year, month, dayOfMonth) -> {
                // Example: the picker reports year 2001, month 2, day 5; the field shows
                // 05-03-2001 and birthDate becomes 2001-03-05.
                birthdateField.setText(String.format(Locale.forLanguageTag("es"), "%02d", dayOfMonth)
                        + "-" + String.format(Locale.forLanguageTag("es"), "%02d", month + 1) + "-" + year);
                birthDate = year + "-" + String.format(Locale.forLanguageTag("es"), "%02d", month + 1)
                        + "-" + String.format(Locale.forLanguageTag("es"), "%02d", dayOfMonth);
            };
            DatePickerFragment newFragment = new DatePickerFragment();
            // The fragment calls this listener when the user confirms a date.
            newFragment.dateListener = listener;
            newFragment.show(getSupportFragmentManager(), "datePicker");
        });

        Button registerButton = findViewById(R.id.btn_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean fieldsAreValid = true;
                // The loop does not stop at the first empty field, so every empty field gets its
                // error at once; trimming makes a whitespace-only entry count as empty.
                for (EditText field : inputFields) {
                    String value = field.getText().toString().trim();
                    if (value.isEmpty()) {
                        field.setError(getString(R.string.register_empty_field));
                        fieldsAreValid = false;
                    }
                }

                // Stays true while any field is empty, so the passwords are compared only once all
                // fields are filled; the comparison is exact and untrimmed.
                boolean pwMatches = true;
                if (fieldsAreValid) {
                    pwMatches = passwordField.getText().toString().equals(passwordCheckField.getText().toString());
                    if (!pwMatches) {
                        passwordField.setError(getString(R.string.register_pass_nomatch));
                        passwordCheckField.setError(getString(R.string.register_pass_nomatch));
                    }
                }

                // With an unavailable nickname nothing is sent; the only feedback is the error
                // already on the username field.
                if (fieldsAreValid && pwMatches && nicknameAvailable) {
                    ElrirenApi.signUp(
                            usernameField.getText().toString(),
                            emailField.getText().toString(),
                            passwordField.getText().toString(),
                            birthDate, new ApiCallback() {
                                @Override
                                public void onResult(Object result) {
                                    JSONObject response = (JSONObject) result;
                                    if (response != null) {
                                        try {
                                            // A result string containing failed sends its code to
                                            // the error dialog; any other result is taken as
                                            // success and opens the verification dialog.
                                            if (response.getString("result").contains("failed")) {
                                                displaySignupError(RegisterActivity.this, response.getString("code"));
                                            } else {
                                                openVerifyEmailDialog(RegisterActivity.this);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // A null response is reported to the user as a failed
                                        // request.
                                        Toast toast = Toast.makeText(RegisterActivity.this, "Error making request", Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Static entry points that forward to the instance methods; the sign-up callback calls them
     * with RegisterActivity.this.
     */
    public static void openVerifyEmailDialog(RegisterActivity activity) {
        activity.showVerifyEmailDialog();
    }

    public static void displaySignupError(RegisterActivity activity, String code) {
        activity.showSignupError(code);
    }
}
