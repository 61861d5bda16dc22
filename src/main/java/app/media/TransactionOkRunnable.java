/*
 * Runs after a successful wallet transfer. It posts an Event with id 1, which makes each
 * registered WalletListFragment refetch its list, then shows a short toast using the fragment's
 * context at the time it runs.
 */
package app.media;

import android.widget.Toast;

import app.media.model.Event;

import org.greenrobot.eventbus.EventBus;

import net.elriren.elriRen.R;

public class TransactionOkRunnable implements Runnable {

    public final WalletFragment fragment;

    public TransactionOkRunnable(WalletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Update wallet
        EventBus.getDefault().post(new Event(1));

        // Transacción realizada con éxito ;)
        Toast.makeText(this.fragment.getContext(), R.string.transaction_ok, Toast.LENGTH_SHORT).show();
    }
}
