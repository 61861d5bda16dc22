/*
 * Fills in RegisterActivity against the test server. A taken nickname marks the field, a good form
 * signs up and shows the verify-email dialog, and bad forms show field errors or the server's
 * email-taken dialog. Nickname checks and dialogs are asynchronous, so steps wait with await or
 * run the main looper with idle.
 */
package net.elriren.elriRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends ServerTestBase {

    private static void idle() {
        // Runs every task queued on the main looper, so dialogs opened or closed by a click have
        // taken effect.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest dialog's message, when it is the one expected. */
    private static String dialogMessage(String expected) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        // Returns null when there is no dialog, no message view, a hidden dialog or another text,
        // so await keeps polling until the expected message shows.
        return message != null && dialog.isShowing() && expected.equals(message.getText().toString()) ? expected : null;
    }

    /** Opens the birth date picker, picks the date and confirms it. */
    private static void pickBirthDate(RegisterActivity activity, int year, int month, int day) {
        activity.birthdateField.performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are 0-based here, so a call with 2001, 2, 5 sets 5 March 2001.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void typeFreeNickname(RegisterActivity activity, String nickname) {
        activity.usernameField.setText(nickname);
        // Availability is checked on the server after the text changes, so the test waits until
        // the activity marks the nickname free.
        await(() -> activity.nicknameAvailable ? true : null);
    }

    @Test
    public void takenNicknameMarksTheField() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        activity.usernameField.setText("bob");
        // The taken nickname's error appears once the check answers. Appending "by" then makes a
        // free nickname, which clears the error.
        await(() -> activity.usernameField.getError());
        assertEquals(activity.getString(R.string.register_nick_unavailable), activity.usernameField.getError().toString());
        activity.usernameField.append("by");
        await(() -> activity.nicknameAvailable ? true : null);
        assertNull(activity.usernameField.getError());
    }

    @Test
    public void goodFormSignsUpAndAsksToVerifyTheEmail() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        typeFreeNickname(activity, "ana");
        activity.emailField.setText("ana@example.test");
        activity.passwordField.setText("ana-secret");
        activity.passwordCheckField.setText("ana-secret");
        pickBirthDate(activity, 2001, 2, 5);
        // The field shows day-month-year with two-digit day and month, so the picker values 2001,
        // 2, 5 become 05-03-2001.
        assertEquals("05-03-2001", activity.birthdateField.getText().toString());
        activity.findViewById(R.id.btn_register).performClick();
        await(() -> dialogMessage(activity.getString(R.string.verify_email_instructions)));
        // The address in the verification link is URL-encoded, with @ sent as %40.
        assertTrue(server.lastVerificationLink().contains("email=ana%40example.test"));
    }

    @Test
    public void formChecksShowTheirErrors() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // An empty form marks all five fields with the same empty-field error.
        activity.findViewById(R.id.btn_register).performClick();
        for (EditText field : new EditText[] {activity.usernameField, activity.emailField,
                activity.passwordField, activity.passwordCheckField, activity.birthdateField})
            assertEquals(activity.getString(R.string.register_empty_field), field.getError().toString());

        activity.usernameField.setText("alice");
        await(() -> activity.usernameField.getError());
        activity.emailField.setText("alice@example.test");
        activity.passwordField.setText("ana-secret");
        activity.passwordCheckField.setText("ana-secreto");
        pickBirthDate(activity, 2001, 2, 5);
        activity.findViewById(R.id.btn_register).performClick();
        // The two passwords differ only by a trailing "o", which is enough for the mismatch error
        // on the check field.
        assertEquals(activity.getString(R.string.register_pass_nomatch), activity.passwordCheckField.getError().toString());

        // Passwords equal, nickname taken: nothing is sent
        activity.passwordCheckField.setText("ana-secret");
        activity.findViewById(R.id.btn_register).performClick();
        idle();
        // The latest dialog is still the date picker, so no result dialog appeared and the taken
        // nickname stopped the sign-up.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);

        typeFreeNickname(activity, "ana");
        activity.findViewById(R.id.btn_register).performClick();
        // With a free nickname the request goes out, and the server rejects the email already in
        // use, which shows as its own dialog.
        await(() -> dialogMessage(activity.getString(R.string.auth_error_email_taken)));
    }
}
