/*
 * Shows the wallet screen. It fetches the wallet through ElrirenApi.loadWallets, writes the
 * balance into the header and, on the first successful load, builds a three-tab pager. The same
 * subscriber method runs once directly from onCreate with a null event. After that, EventBus calls
 * it on the main thread for each Event with notification ID 1, and those later calls only refresh
 * the header. The EventBus registration made in onCreate is removed in onDestroy.
 */
package net.elriren.elriRen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.media.ElrirenApi;
import app.media.WalletFragment;
import app.media.WalletListFragment;
import app.media.api.ApiCallback;
import app.media.list.TabPagerAdapter;
import app.media.model.Event;
import app.media.model.Wallet;

import com.google.android.material.tabs.TabLayout;

import net.elriren.elriRen.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WalletActivity extends AppCompatActivity {

    public ViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * Keys 0, 1 and 2 hold the wallet, movements and transactions fragments, in the same order as
     * the tabs; the map is filled only once, when the adapter is first built.
     */
    public SparseArray<Fragment> fragments = new SparseArray<>();
    public TextView headerAmount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ImageView toolbarLogo = toolbar.findViewById(R.id.iv_tabbar_logo);
        toolbarLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent main = new Intent(WalletActivity.this, BottomActivity.class);
                // If BottomActivity is already in the task, the activities above it, this one
                // included, are finished and the existing instance receives the intent instead of
                // a new one being created.
                main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(main);
            }
        });

        viewPager = findViewById(R.id.viewpager_wallet);
        tabLayout = findViewById(R.id.tabs_wallet);
        headerAmount = findViewById(R.id.tv_wallet_header_amount);

        // This runs after the views are looked up because the callback writes into headerAmount,
        // viewPager and tabLayout; passing null forces the first load.
        updateWallet(null);
        // Registration comes after the direct call, so events posted before this point never reach
        // this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering stops EventBus from keeping and delivering to this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateWallet(Event<WalletFragment> event) {
        // The null check comes first so getNotificationID is never called on a null event; events
        // with any ID other than 1 do nothing.
        if((event == null) || (event.getNotificationID() == 1)) {
            /**
             * Cargo la wallet para setear correctamente los parametros del controlador
             */
            ElrirenApi.loadWallets(new ApiCallback() {
                @Override
                public void onResult(Object result) {
                    // No wallet came: the screen says so and shows nothing more.
                    if (result == null) {
                        Toast.makeText(WalletActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The result is cast to Wallet, and its balance, for example 12.5, becomes the
                    // argument of the millenium_quantity_short format string.
                    float quantity = ((Wallet)result).getBalance();
                    headerAmount.setText(getString(R.string.millenium_quantity_short, quantity));

                    /**
                     * Si todavía no se había configurado el adapter, lo configuro
                     */
                    if (viewPager.getAdapter() == null)
                    {
                        // This branch runs only while no adapter is set, so repeat loads refresh
                        // just the header and the tabs keep the Bundle built the first time.
                        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
                        Bundle args = new Bundle();
                        // All three fragments share this one Bundle, which holds
                        // Wallet.getWallet() rather than the callback's result.
                        args.putSerializable("wallet", Wallet.getWallet());

                        WalletListFragment movements = new WalletListFragment();
                        movements.setWalletType(WalletListFragment.WalletType.MOVEMENTS);
                        movements.setArguments(args);
                        WalletListFragment transactions = new WalletListFragment();
                        transactions.setWalletType(WalletListFragment.WalletType.TRANSACTIONS);
                        transactions.setArguments(args);
                        Fragment wallet = new WalletFragment();
                        wallet.setArguments(args);

                        fragments.put(0, wallet);
                        fragments.put(1, movements);
                        fragments.put(2, transactions);

                        String title = getString(R.string.my_wallet);
                        // Tabs appear in the order they are added, so each tab index matches its
                        // key in fragments.
                        adapter.fragments.add(wallet);
                        adapter.titles.add(title);
                        adapter.notifyDataSetChanged();

                        title = getString(R.string.wallet_activity);
                        adapter.fragments.add(movements);
                        adapter.titles.add(title);
                        adapter.notifyDataSetChanged();

                        title = getString(R.string.transactions);
                        adapter.fragments.add(transactions);
                        adapter.titles.add(title);
                        adapter.notifyDataSetChanged();

                        // The adapter is set before setupWithViewPager so the TabLayout can build
                        // its tabs from the adapter's titles.
                        viewPager.setAdapter(adapter);
                        tabLayout.setupWithViewPager(viewPager);
                    }
                }

            });
        }

    }
}
