/*
 * Shows a stream subscription prompt with its price and the wallet balance, taking a month count
 * and, when the wallet asks for one, a password. The caller sets account and subscription before
 * showing, and onAttach sets listener from the host. OK checks the fields and either marks the
 * first empty one or dismisses and hands this dialog to the listener, which reads monthsInput and
 * passwordInput; Cancel dismisses with no checks.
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
import app.media.model.Stream;
import app.media.model.Wallet;

import net.elriren.elriRen.R;

public class SubscribeDialog extends DialogFragment {

    public Wallet account;
    public Stream subscription;
    /**
     * Public so the listener can read them after OK; set in onCreateDialog.
     */
    public EditText monthsInput;
    public EditText passwordInput;

    public DialogCallback listener;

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
        View promptsView = inflater.inflate(R.layout.dialog_subscribe, null);
        builder.setView(promptsView);
        ((TextView) promptsView.findViewById(R.id.tv_buy_price))
                .setText(getString(R.string.millenium_quantity, subscription.getSubscriptionPrice()));
        ((TextView) promptsView.findViewById(R.id.tv_buy_available))
                .setText(getString(R.string.millenium_quantity, account.getBalance()));

        monthsInput = promptsView.findViewById(R.id.et_input_months);
        passwordInput = promptsView.findViewById(R.id.et_input_password);
        // Uses the passed account, both here and at each OK click, so the field shown and the
        // field required always match.
        passwordInput.setVisibility((account.isPasswordRequired() ? View.VISIBLE : View.GONE));

        Button okBtn = promptsView.findViewById(R.id.dialog_ok);
        okBtn.setOnClickListener(v -> {
            EditText input = null;
            int errorRes = 0;
            // Months takes priority: with both empty only it is marked. Only emptiness is tested,
            // so text such as "0" passes on to the listener.
            if (monthsInput.getText().toString().isEmpty()) {
                input = monthsInput;
                errorRes = R.string.streaming_subscription_error_months;
            } else if (account.isPasswordRequired()
                    && passwordInput.getText().toString().isEmpty()) {
                input = passwordInput;
                errorRes = R.string.wallet_password_fill_error;
            }

            if (input != null) {
                input.setError(getString(errorRes));
                // Returning before dismiss keeps the dialog open with the error on the field.
                return;
            }

            SubscribeDialog.this.dismiss();
            listener.onDialogPositiveClick(this);
        });
        Button cancelBtn = promptsView.findViewById(R.id.dialog_cancel);
        cancelBtn.setOnClickListener(v -> {
            SubscribeDialog.this.dismiss();
            listener.onDialogNegativeClick(this);
        });

        return builder.create();
    }
}
