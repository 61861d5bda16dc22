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

import b.l.a.c_2;
import b.l.a.i_2;

import c.l.a.u;
import c.l.a.y;

import app.media.ElrirenApi;
import app.listener.DialogCallback;
import app.media.model.Media;
import app.media.model.Wallet;

import net.elriren.elriRen.R;

/**
 * Confirms buying one video, showing its thumbnail, title and price next to the wallet balance.
 * video and account must be set, e.g. through setData, before the view is built.
 */
public class BuyVideoDialog extends c_2 {

    public Wallet account;

    public DialogCallback listener;

    public Media video;

    @Override
    public Dialog l(Bundle savedInstanceState) {
        LayoutInflater inflater = m().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(m());
        View promptsView = inflater.inflate(R.layout.dialog_buy_video, null);
        builder.setView(promptsView);
        ImageView imageView = promptsView.findViewById(R.id.iv_dialog_buy);
        // Drops the thumbnail path's first character before appending it to baseUrl. An empty
        // thumbnail throws StringIndexOutOfBoundsException.
        y thumbRequest = u.a().a(ElrirenApi.baseUrl + video.getThumbnail().substring(1));
        thumbRequest.d = true;
        thumbRequest.a();
        thumbRequest.a(imageView, null);
        ((TextView) promptsView.findViewById(R.id.tv_buy_title)).setText(video.getTitle());
        ((TextView) promptsView.findViewById(R.id.tv_buy_price))
                .setText(a(R.string.millenium_quantity, video.getPrice()));
        ((TextView) promptsView.findViewById(R.id.tv_buy_available))
                .setText(a(R.string.millenium_quantity, account.getBalance()));
        ((Button) promptsView.findViewById(R.id.dialog_ok)).setOnClickListener(v -> {
            // The listener receives this dialog, so it can read video and account back.
            BuyVideoDialog.this.a(false, false);
            listener.onDialogPositiveClick(this);
        });
        ((Button) promptsView.findViewById(R.id.dialog_cancel)).setOnClickListener(v -> {
            BuyVideoDialog.this.a(false, false);
            listener.onDialogNegativeClick(this);
        });
        return builder.create();
    }

    @Override
    public void a(Context context) {
        super.a(context);
        try {
            // Attaching to a context that is not a DialogCallback fails with a ClassCastException.
            listener = (DialogCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() +
                    " must implement IDialogListener");
        }
    }

    public void showBuyVideo(i_2 fragmentManager) {
        // Always uses the fixed tag "BuyVideoDialog".
        a(fragmentManager, "BuyVideoDialog");
    }

    /**
     * Must run before the view is built, because both values are dereferenced there.
     */
    public void setData(Media video, Wallet account) {
        this.video = video;
        this.account = account;
    }
}
