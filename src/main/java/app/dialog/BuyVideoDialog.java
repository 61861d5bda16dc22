/*
 * Shows a purchase prompt for one video with its thumbnail, title, price and the wallet balance,
 * and reports OK or Cancel to the host that implements DialogCallback. The caller passes the video
 * and wallet through setData and then calls showBuyVideo, because onCreateDialog reads both and
 * would fail on a null one. Each button dismisses the dialog first and then hands this dialog to
 * the listener, which can read video and account from it.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.media.ElrirenApi;
import app.listener.DialogCallback;
import app.media.model.Media;
import app.media.model.Wallet;

import net.elriren.elriRen.R;

public class BuyVideoDialog extends DialogFragment {

    public Wallet account;

    public DialogCallback listener;

    public Media video;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View promptsView = inflater.inflate(R.layout.dialog_buy_video, null);
        builder.setView(promptsView);
        ImageView imageView = promptsView.findViewById(R.id.iv_dialog_buy);
        // The first character of the thumbnail path is dropped before joining it to the base URL;
        // an empty thumbnail string makes substring(1) throw.
        RequestCreator thumbRequest = Picasso.get().load(ElrirenApi.baseUrl + video.getThumbnail().substring(1));
        thumbRequest.fit();
        thumbRequest.centerCrop();
        thumbRequest.into(imageView, null);
        ((TextView) promptsView.findViewById(R.id.tv_buy_title)).setText(video.getTitle());
        ((TextView) promptsView.findViewById(R.id.tv_buy_price))
                .setText(getString(R.string.millenium_quantity, video.getPrice()));
        ((TextView) promptsView.findViewById(R.id.tv_buy_available))
                .setText(getString(R.string.millenium_quantity, account.getBalance()));
        ((Button) promptsView.findViewById(R.id.dialog_ok)).setOnClickListener(v -> {
            BuyVideoDialog.this.dismiss();
            listener.onDialogPositiveClick(this);
        });
        ((Button) promptsView.findViewById(R.id.dialog_cancel)).setOnClickListener(v -> {
            BuyVideoDialog.this.dismiss();
            listener.onDialogNegativeClick(this);
        });
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Set before onCreateDialog runs, so the button lambdas always find a listener; a host
            // without DialogCallback makes the attach fail.
            listener = (DialogCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() +
                    " must implement IDialogListener");
        }
    }

    public void showBuyVideo(FragmentManager fragmentManager) {
        // The fixed tag lets the FragmentManager find this dialog again by name.
        show(fragmentManager, "BuyVideoDialog");
    }

    public void setData(Media video, Wallet account) {
        this.video = video;
        this.account = account;
    }
}
