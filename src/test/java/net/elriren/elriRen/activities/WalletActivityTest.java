/*
 * Tests the wallet features under Robolectric against the test server, which ServerTestBase uses
 * to log users in and credit their balances. The tests cover the wallet check on the main screen,
 * the wallet screen's address tab (copy, QR dialog, share), transfers with their refusal codes,
 * and the two history tabs. The helpers openWallet, send, address, row and rows wrap the waits
 * each step needs. openWallet and address both log in, so the session belongs to whichever user
 * was logged in last. When a test needs two users, it reads the receiver's address first, through
 * the clipboard or address(), and then logs in as the sender.
 */
package net.elriren.elriRen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import app.media.ElrirenApi;
import app.media.WalletFragment;
import app.media.WalletListFragment;
import app.media.model.Wallet;
import net.elriren.elriRen.R;
import net.elriren.elriRen.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class WalletActivityTest extends ServerTestBase {

    /** Logs in and opens the wallet screen, as Options → Wallet does, once its wallet has loaded. */
    static WalletActivity openWallet(String user) {
        // Every account in these tests uses the user name followed by "-secret" as its password.
        login(user, user + "-secret");
        WalletActivity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // The pager has no adapter until the wallet has loaded, so the wait ends only when the
        // adapter is set; the idle then runs the layout that follows.
        await(() -> activity.viewPager.getAdapter());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Fragment 0 is the wallet tab; fragments 1 and 2 are the list tabs that row and rows read.
     */
    private static WalletFragment walletTab(WalletActivity activity) {
        return (WalletFragment) activity.fragments.get(0);
    }

    /** Sends from the wallet tab and waits for the toast that ends the transfer (3 s after code 0). */
    private static String send(WalletActivity activity, String address, String amount) {
        ShadowToast.reset();
        WalletFragment tab = walletTab(activity);
        tab.addressInput.setText(address);
        tab.amountInput.setText(amount);
        activity.findViewById(R.id.btn_make_transaction).performClick();
        // Each time the supplier runs it moves the main looper 100 ms forward, so the 3 s wait
        // before the final toast passes in about 30 runs while the server's answer also arrives.
        return await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowToast.getTextOfLatestToast();
        });
    }

    /** Logs in and reads the user's wallet address as the app loads it. */
    private static String address(String user) {
        login(user, user + "-secret");
        AtomicReference<Wallet> wallet = new AtomicReference<>();
        // The callback fills the reference once the wallet is loaded for the user just logged in.
        ElrirenApi.loadWallets(wallet::set);
        return await(wallet).getAddress();
    }

    private static View row(WalletActivity activity, int tab) {
        RecyclerView list = ((WalletListFragment) activity.fragments.get(tab)).recyclerView;
        // Position 0 has a view holder only after rows() has selected this tab and its items are
        // laid out, so call rows first.
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /**
     * Selecting the tab and idling creates and binds its fragment's list; the count is read only
     * after the adapter exists.
     */
    private static int rows(WalletActivity activity, int tab) {
        activity.viewPager.setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((WalletListFragment) activity.fragments.get(tab)).recyclerView;
        return await(() -> list.getAdapter()).getItemCount();
    }

    @Test
    public void walletLoadsOnMainAndWalletScreens() {
        // No session: the wallet list is refused and the main screen warns.
        Robolectric.buildActivity(BottomActivity.class).setup();
        // showedToast looks through every toast shown so far, not only the latest, and the result
        // is turned into true or null so the wait ends when the toast appears.
        await(() -> ShadowToast.showedToast("No se ha podido obtener su cartera. No se podr\u00e1n hacer compras") ? true : null);

        server.credit("alice", 12.5);
        login("alice", "alice-secret");
        // Reset so that the assertNull below sees only toasts from this second launch.
        ShadowToast.reset();
        Robolectric.buildActivity(BottomActivity.class).setup();
        // Wallet.getWallet() is static state filled by the load. Comparing with 12.5f is exact,
        // because 12.5 is exactly representable as a float.
        await(() -> Wallet.getWallet() != null && Wallet.getWallet().getBalance() == 12.5f ? true : null);
        assertNull(ShadowToast.getTextOfLatestToast());

        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        options.findViewById(R.id.btn_profile_wallet).performClick();
        Intent open = shadowOf(options).getNextStartedActivity();
        WalletActivity activity = Robolectric.buildActivity(WalletActivity.class, open).setup().get();
        await(() -> activity.viewPager.getAdapter());
        // The balance is shown with one decimal and the MLC suffix; the transfer test expects 15.0
        // MLC in the same form.
        assertEquals("12.5 MLC", activity.headerAmount.getText().toString());
        assertEquals(3, activity.tabLayout.getTabCount());
    }

    @Test
    public void walletTabCopiesDrawsAndSharesTheAddress() {
        WalletActivity activity = openWallet("alice");
        String address = Wallet.getWallet().getAddress();
        assertEquals(address, ((EditText) activity.findViewById(R.id.et_wallet_id)).getText().toString());

        activity.findViewById(R.id.ib_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(address, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.address_copied), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.ib_qr).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ImageView qr = dialog.findViewById(R.id.iv_qr);
        assertEquals(walletTab(activity).qrBitmap, ((BitmapDrawable) qr.getDrawable()).getBitmap());
        // The QR bitmap is expected to be 200 px wide.
        assertEquals(200, walletTab(activity).qrBitmap.getWidth());

        // The neutral button shares the code; idling lets queued main-thread work finish before
        // the started intent is read.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser, and the ACTION_SEND intent sits inside it under
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://net.elriren.elriRen.fileprovider/shared/miro_qr.jpg", image.toString());
        // The receiver gets read access through this flag, and the JPEG behind the content URI
        // must already be written, with the same name, to external storage.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "miro_qr.jpg").length() > 0);
    }

    @Test
    public void sendingCoinsReloadsWalletAndLists() {
        WalletActivity bobs = openWallet("bob");
        // The clipboard carries bob's address across the switch to alice's login; it is read only
        // after alice's screen is open.
        bobs.findViewById(R.id.ib_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) bobs.getSystemService(Context.CLIPBOARD_SERVICE);

        server.credit("alice", 20);
        WalletActivity activity = openWallet("alice");
        // The transactions tab already holds one row, so the transfer below must add exactly one
        // more.
        assertEquals(1, rows(activity, 2));
        String pasted = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(activity.getString(R.string.transaction_ok), send(activity, pasted, "5"));
        // 20 credited minus 5 sent gives 15.0 MLC once the wallet reloads.
        await(() -> activity.headerAmount.getText().toString().equals("15.0 MLC") ? true : null);
        assertEquals(5.0, server.balance("bob"), 0);
        // rows selects the tab again and counts each time, until the list has reloaded with the
        // new transfer.
        await(() -> rows(activity, 2) == 2 ? true : null);
    }

    @Test
    public void transferAnswerCodesShowTheirMessages() {
        String bob = address("bob");
        server.credit("alice", 3);
        WalletActivity activity = openWallet("alice");
        WalletFragment tab = walletTab(activity);
        tab.amountInput.setText("1");
        activity.findViewById(R.id.btn_make_transaction).performClick();
        // With an amount but no address, the error is shown on the address field first.
        assertEquals(activity.getString(R.string.input_address), tab.addressInput.getError().toString());
        tab.addressInput.setText(bob);
        tab.amountInput.setText("");
        activity.findViewById(R.id.btn_make_transaction).performClick();
        assertEquals(activity.getString(R.string.input_amount), tab.amountInput.getError().toString());
        // The error is cleared so that the next check proves "." sets it again, rather than
        // reading the error left from before.
        tab.amountInput.setError(null);
        // A lone dot is not a number and is refused the same way as an empty amount.
        tab.amountInput.setText(".");
        activity.findViewById(R.id.btn_make_transaction).performClick();
        assertEquals(activity.getString(R.string.input_amount), tab.amountInput.getError().toString());

        String error = activity.getString(R.string.transaction_error);
        assertEquals(error, send(activity, "ER-nobody", "1"));  // -1 bad address
        assertEquals(error, send(activity, bob, "0"));          // -2 bad amount
        assertEquals(error, send(activity, bob, "4"));          // -5 not enough money
        // No refused send may move money: alice keeps her 3 and bob stays at 0.
        assertEquals(3.0, server.balance("alice"), 0);
        assertEquals(0.0, server.balance("bob"), 0);
    }

    @Test
    public void historyTabsListTheMovements() {
        String bob = address("bob");
        server.credit("alice", 10);
        // address() logs in as alice, so the transfer below is sent from alice's wallet to bob's
        // address.
        String alice = address("alice");
        AtomicReference<Integer> code = new AtomicReference<>();
        // The transfer is made through the API, not the screen; code 0 means it was accepted.
        ElrirenApi.transferWallet(bob, 4, code::set);
        assertEquals(0, (int) await(code));

        WalletActivity activity = openWallet("bob");
        // This one transfer gives bob one movement in tab 1 and one transaction in tab 2.
        assertEquals(1, rows(activity, 1));
        View movement = row(activity, 1);
        // The movement row shows bob's own address and the 4 sent, shown as 4.0 MLC.
        assertEquals(bob, ((TextView) movement.findViewById(R.id.tv_movement_detail)).getText().toString());
        assertEquals("4.0 MLC", ((TextView) movement.findViewById(R.id.tv_movement_amount)).getText().toString());
        assertEquals(1, rows(activity, 2));
        View transaction = row(activity, 2);
        // The transaction row names alice's address as sender and bob's as receiver.
        assertEquals(alice, ((TextView) transaction.findViewById(R.id.tv_movement_from)).getText().toString());
        assertEquals(bob, ((TextView) transaction.findViewById(R.id.tv_movement_to)).getText().toString());
    }
}
