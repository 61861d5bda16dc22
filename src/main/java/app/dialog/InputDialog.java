/*
 * Asks for a number of months and, when the wallet requires one, a password, with title, hint and
 * months error text given as resource ids by the caller before showing. OK checks the two fields,
 * keeps the dialog open on a missing value, and otherwise dismisses it and passes it to the host
 * DialogCallback, which reads monthsInput and passwordInput directly. Cancel dismisses without
 * checks.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.listener.DialogCallback;
import app.media.model.Wallet;

import net.elriren.elriRen.R;

public class InputDialog extends DialogFragment {

    public int titleRes;
    public int hintRes;
    public int monthsErrorRes;

    public DialogCallback listener;

    /**
     * Public so the listener can read the typed text after the positive click; they are set only
     * in onCreateDialog.
     */
    public EditText monthsInput;
    public EditText passwordInput;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (DialogCallback) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() +
                    " must implement IDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View promptsView = inflater.inflate(R.layout.dialog_edittext, null);
        builder.setView(promptsView);
        TextView title = promptsView.findViewById(R.id.tv_dialog_title);
        title.setText(titleRes);

        monthsInput = promptsView.findViewById(R.id.et_input_months);
        monthsInput.setHint(hintRes);

        passwordInput = promptsView.findViewById(R.id.et_wallet_pass);
        // Whether the password is needed comes from the shared Wallet.getWallet() instance,
        // checked here for visibility and again at each OK click.
        passwordInput.setVisibility((Wallet.getWallet().isPasswordRequired()) ? View.VISIBLE : View.GONE);

        Button okBtn = promptsView.findViewById(R.id.dialog_ok);
        okBtn.setOnClickListener(v -> {
            EditText input = null;
            int errorRes = 0;
            // Months is checked first, so with both fields empty only the months field shows an
            // error; only emptiness is tested, so any typed text passes.
            if (monthsInput.getText().toString().isEmpty()) {
                input = monthsInput;
                errorRes = monthsErrorRes;
            } else if (Wallet.getWallet().isPasswordRequired() &&
                    passwordInput.getText().toString().isEmpty()) {
                input = passwordInput;
                errorRes = R.string.wallet_password_fill_error;
            }
            if (input != null) {
                // errorRes stays 0 only when input is null, so getString never sees 0 here;
                // returning leaves the dialog open for correction.
                input.setError(getString(errorRes));
                return;
            }

            InputDialog.this.dismiss();
            listener.onDialogPositiveClick(this);
        });
        Button cancelBtn = promptsView.findViewById(R.id.dialog_cancel);
        cancelBtn.setOnClickListener(v -> {
            InputDialog.this.dismiss();
            listener.onDialogNegativeClick(this);
        });

        return builder.create();
    }
}
