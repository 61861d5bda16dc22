/*
 * Shows the wallet history in a RecyclerView as either movements or transactions, chosen by
 * walletType. Data comes from the wallet-info endpoint through TransactionsHandler. reloadData is
 * called directly with null for the first load, and called again by EventBus for each Event with
 * id 1, such as the one TransactionOkRunnable posts after a transfer. Each load replaces the whole
 * adapter instead of updating single items.
 */
package app.media;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.media.api.ApiCallback;
import app.media.list.MovementAdapter;
import app.media.list.TransactionAdapter;
import app.media.model.Event;

import java.util.ArrayList;

import net.elriren.elriRen.R;

import org.greenrobot.eventbus.ThreadMode;

public class WalletListFragment extends Fragment {

    public enum WalletType {
        MOVEMENTS, TRANSACTIONS
    }

    /**
     * Set through setWalletType before the view is built; if it is never set it stays null and the
     * TransactionAdapter is used.
     */
    public WalletType walletType;
    public RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                LinearLayoutManager.VERTICAL);

        Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.divider);
        dividerItemDecoration.setDrawable(divider);

        this.recyclerView = view.findViewById(R.id.recyclerView);

        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.addItemDecoration(dividerItemDecoration);

        // A null payload forces the first fetch, because the null check comes before the id check.
        this.reloadData(null);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Because Event is generic, EventBus delivers every Event here whatever its payload type; only
     * id 1, or a direct call with null, starts a fetch, so an id 1 from any poster reloads the
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reloadData(Event<WalletFragment> payload) {

        if (payload == null || payload.getNotificationID() == 1) {
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onResult(Object result) {
                    // The result is used as an untyped list and handed straight to whichever
                    // adapter walletType selects.
                    ArrayList transactions = (ArrayList) result;

                    WalletListFragment.this.recyclerView.setAdapter(
                            WalletListFragment.this.walletType == WalletType.MOVEMENTS ?
                            new MovementAdapter(transactions)
                            : new TransactionAdapter(transactions));
                }
            };

            String url = ElrirenApi.baseUrl + "api/wallet-info";
            TransactionsHandler handler = new TransactionsHandler(callback);

            ElrirenApi.fetch(url, handler);
        }
    }

    public void setWalletType(WalletType type) {
        this.walletType = type;
    }
}
