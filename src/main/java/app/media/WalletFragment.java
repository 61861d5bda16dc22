/*
 * Shows one wallet passed in the arguments: its balance, its address with copy and QR buttons, and
 * a form for sending an amount to another address. The target address can be typed in or filled
 * from QRScanActivity through onActivityResult with request code 1. The QR dialog renders the
 * wallet address into qrBitmap, which ShareQrListener later reads. onTransactionClick checks the
 * form and calls transferWallet; on success it schedules TransactionOkRunnable, which posts the
 * refresh event and a toast.
 */
package app.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.WriterException;

import app.graphics.MatrixBitmapRenderer;

import app.media.model.Wallet;

import java.util.HashMap;

import net.elriren.elriRen.R;
import net.elriren.elriRen.activities.QRScanActivity;

public class WalletFragment extends Fragment {
    /**
     * Read from the "wallet" argument in onCreateView; the balance and address lines there need it
     * set.
     */
    public Wallet wallet;
    public EditText addressInput;
    public EditText amountInput;
    /**
     * The last rendered QR code, read by ShareQrListener; it is null until the QR dialog has been
     * opened once.
     */
    public Bitmap qrBitmap;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentContainer = inflater.inflate(R.layout.fragment_wallet, container, false);

        Bundle args = getArguments();
        if (args != null) {
            this.wallet = (Wallet) args.getSerializable("wallet");
        }

        this.addressInput = fragmentContainer.findViewById(R.id.et_wallet_address);
        this.amountInput = fragmentContainer.findViewById(R.id.et_wallet_t_amount);

        TextView balanceView = fragmentContainer.findViewById(R.id.tv_wallet_amount);
        balanceView.setText(wallet.getBalance() + " Millenium Coin");

        EditText walletIdField = fragmentContainer.findViewById(R.id.et_wallet_id);
        walletIdField.setText(wallet.getAddress());
        // Removing the key listener stops typing into the field, while the copy button below can
        // still read its text.
        walletIdField.setKeyListener(null);

        // Botón para copiar al portapapeles el identificador de la wallet
        ImageButton copyButton = fragmentContainer.findViewById(R.id.ib_copy);
        copyButton.setOnClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("wallet_address", walletIdField.getText().toString());
            clipboard.setPrimaryClip(clip);

            Toast.makeText(getContext(), R.string.address_copied, Toast.LENGTH_SHORT).show();
        });

        /*
         * QR
         */
        // Popup con código QR

        ImageButton qrButton = fragmentContainer.findViewById(R.id.ib_qr);
        qrButton.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            View layout = inflater.inflate(R.layout.dialog_qr, null);

            builder.setView(layout);

            builder.setPositiveButton(R.string.close, null);
            builder.setNeutralButton(R.string.share, new ShareQrListener(this));

            Dialog dialog = builder.create();
            // The dialog is shown before findViewById because an AlertDialog installs its custom
            // view only when it is created.
            dialog.show();

            ImageView qrImage = dialog.findViewById(R.id.iv_qr);

            String address = this.wallet.getAddress();
            HashMap hints = new HashMap<>();
            app.media.format.ImageFormat imageType = app.media.format.ImageFormat.PNG;
            app.graphics.BitmapColors imageConfig = new app.graphics.BitmapColors();
            com.google.zxing.qrcode.QRCodeWriter writer = new com.google.zxing.qrcode.QRCodeWriter();
            try {
                // The address is encoded as a 200 by 200 QR matrix with no extra hints and then
                // drawn to a Bitmap; an encoding failure is rethrown as a RuntimeException.
                this.qrBitmap = MatrixBitmapRenderer.renderBitmap(writer.encode(address, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200, hints), imageConfig);
            } catch (WriterException e) {
                throw new RuntimeException("Failed to create QR image from text due to underlying exception", e);
            }
            qrImage.setImageBitmap(qrBitmap);
        });

        /*
         * Pagar
         */
        Button btnTransaction = fragmentContainer.findViewById(R.id.btn_make_transaction);
        btnTransaction.setOnClickListener(this::onTransactionClick);

        Button btnReadQr = fragmentContainer.findViewById(R.id.btn_read_qr);
        btnReadQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WalletFragment.this.getActivity(), QRScanActivity.class);
                // Request code 1 is the value onActivityResult checks to recognise the scan
                // result.
                startActivityForResult(intent, 1, null);
            }
        });

        return fragmentContainer;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Variante entre cerrar una actividad con éxito o fallar
        // en el caso de que haya ido bien, resultCode = -1
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {

                // The scanner returns the address in the QR_BLOCKCHAIN_ADDR extra; only the
                // address field is filled, and the amount is still typed by hand.
                String result = data.getStringExtra("QR_BLOCKCHAIN_ADDR");
                this.addressInput.setText(result);

            } else {
                Toast.makeText(getContext(), "El código QR no contiene una dirección válida", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Validation stops at the first problem and marks that field: an empty address, then an empty
     * amount, then an amount that does not parse. For example "12.5" passes, while "abc" or "1,5"
     * sets the amount error.
     */
    public void onTransactionClick(View view) {

        if (addressInput.getText().length() == 0) {
            addressInput.setError(this.getString(R.string.input_address));
            return;
        }

        if (amountInput.getText().length() == 0) {
            amountInput.setError(this.getString(R.string.input_amount));
            return;
        }

        try {
            Double.parseDouble(this.amountInput.getText().toString());
        } catch (NumberFormatException e) {
            amountInput.setError(this.getString(R.string.input_amount));
            return;
        }
        // The amount is parsed again for the call; a callback code of 0 counts as success, and any
        // other code shows the error toast.
        ElrirenApi.transferWallet(this.addressInput.getText().toString(), Double.parseDouble(this.amountInput.getText().toString()), responseCode -> {
            if (responseCode == 0)  {
                Log.d("MediaApp", "YA");
                // The Handler is bound to the calling thread's looper, and the runnable fires 3000
                // ms later, posting the wallet refresh event and the success toast.
                new Handler().postDelayed(new TransactionOkRunnable(this), 3000);
            } else {
                Toast.makeText(getContext(), R.string.transaction_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
