/*
 * Options screen: the toolbar logo returns to BottomActivity, two buttons open ChannelActivity and
 * WalletActivity, and a third ends the session after a confirmation dialog. Logout wipes secure
 * preferences, both cookie stores and the saved Session before LoginActivity opens. It then closes
 * every activity in this task's affinity, so none of the old screens can be reached with Back.
 */
package net.elriren.elriRen.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import app.media.ElrirenApi;
import app.media.model.Session;

import net.elriren.elriRen.R;

public class OptionsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        // Hides the action bar title so the toolbar shows only its own layout, such as the logo;
        // setSupportActionBar just above makes sure the action bar is not null here.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ImageView logoButton = toolbar.findViewById(R.id.iv_tabbar_logo);
        logoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(OptionsActivity.this, BottomActivity.class);
                // CLEAR_TOP with SINGLE_TOP finishes whatever sits above an existing
                // BottomActivity and hands this intent to that instance instead of stacking a new
                // copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        Button btnProfile = findViewById(R.id.btn_profile_channel);

        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OptionsActivity.this, ChannelActivity.class));
            }
        });

        Button btnWallet = findViewById(R.id.btn_profile_wallet);

        btnWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OptionsActivity.this, WalletActivity.class));
            }
        });

        Button btnLogout = findViewById(R.id.btn_profile_logout);

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(OptionsActivity.this);
                builder.setTitle(R.string.logout);
                builder.setMessage(R.string.logout_sure);
                // Logout happens only through the positive button; nothing is cleared until the
                // user confirms.
                builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Remove the secure storage key pair and all securely stored values
                            SecurePreferences.clearAllValues();
                            // Clears the API's own cookie store and then the cookie manager's
                            // store, so no session cookie is left in either before LoginActivity
                            // is started below.
                            ElrirenApi.cookieStore.clear();
                            ElrirenApi.cookieManager.getCookieStore().removeAll();
                            Session.delete();
                            startActivity(new Intent(OptionsActivity.this, LoginActivity.class));
                            // The screens of the session just ended are left behind for good.
                            finishAffinity();
                        } catch (Throwable thrown) {
                            // rethrow never returns normally; the leading throw only tells the
                            // compiler this branch ends, so onClick needs no throws clause even
                            // for checked throwables.
                            throw rethrow(thrown);
                        }
                    }

                    // Rethrows any throwable, checked ones included, without wrapping it
                    @SuppressWarnings("unchecked")
                    private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                        // The cast to T is erased at runtime, so the original throwable is thrown
                        // unchanged and the compiler does not require it to be declared.
                        throw (T) thrown;
                    }
                });
                // A null listener means Cancel only dismisses the dialog and leaves the session
                // intact.
                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();
            }
        });
    }

}
