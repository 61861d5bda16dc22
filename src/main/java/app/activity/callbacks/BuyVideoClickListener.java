/*
 * Opens a purchase dialog for the player activity's current film when the view is clicked. The
 * dialog's video and account fields are filled with that film and the wallet before it is shown
 * under the tag "BuyVideoDialog".
 */
package app.activity.callbacks;

import android.view.View;

import app.dialog.BuyVideoDialog;
import app.media.model.StreamableMedia;
import app.media.model.Wallet;

import net.elriren.elriRen.activities.EmbeddedPlayerActivity;

public class BuyVideoClickListener implements View.OnClickListener {
    public final EmbeddedPlayerActivity activity;

    @Override
    public void onClick(View view) {
        BuyVideoDialog dialog = new BuyVideoDialog();
        StreamableMedia media = this.activity.film;
        Wallet wallet = Wallet.getWallet();
        // Both fields are set before show(), so they are already in place once the dialog is
        // displayed.
        dialog.video = media;
        dialog.account = wallet;
        dialog.show(this.activity.getSupportFragmentManager(), "BuyVideoDialog");
    }

    public BuyVideoClickListener(EmbeddedPlayerActivity embeddedPlayerActivity) {
        this.activity = embeddedPlayerActivity;
    }
}
