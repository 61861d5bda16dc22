/*
 * Hosts the main screen: a bottom navigation bar whose tabs swap fragments in one container, a
 * toolbar with search and a profile entry, and back handling for an open story editor. switchTab
 * is the only path for showing a tab; onCreate, the toolbar logo and navListener all call it. It
 * keeps one fragment per menu id in fragmentCache, so returning to a tab reuses its instance. A
 * fragment can register a BackHandler through setBackHandler, and while one is set onBackPressed
 * drives the editor instead of the activity's default back. Images picked through ImagePicker are
 * passed on over EventBus.
 */
package net.elriren.elriRen.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.esafirm.imagepicker.features.ImagePicker;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.media.ChatListFragment;
import app.activity.callbacks.BaseActivity;
import app.media.HomeFragment;
import app.media.callbacks.BackHandler;
import app.media.model.Wallet;
import app.media.model.Event;
import app.media.StoryEditorFragment;
import app.media.CameraFragment;
import app.media.ContentCategoriesFragment;
import app.media.ElrirenApi;
import app.media.api.ApiCallback;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import net.elriren.elriRen.R;

public class BottomActivity extends BaseActivity {

    public BottomNavigationView bottomNav;
    /**
     * Id of the tab last shown; switchTab also uses it, as text, for the fragment tag.
     */
    public int selectedItemId;
    /**
     * Set by setBackHandler and cleared once onBackPressed pops the editor; null means back
     * behaves normally.
     */
    public BackHandler backHandler;
    /**
     * Maps menu item id to the fragment made for it, so each tab's fragment is built once and
     * reused.
     */
    public SparseArray<Fragment> fragmentCache = new SparseArray<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom);

        bottomNav = findViewById(R.id.navigation);
        bottomNav.setOnNavigationItemSelectedListener(navListener);

        // The first menu entry is the start tab; switchTab runs before setSelectedItemId, and any
        // later switchTab call for the same id finds its fragment in fragmentCache instead of
        // building another.
        MenuItem defaultItem = bottomNav.getMenu().getItem(0);
        switchTab(defaultItem);
        bottomNav.setSelectedItemId(defaultItem.getItemId());

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        // Hides the action bar title; the toolbar carries its own logo view.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ImageView logoImageView = toolbar.findViewById(R.id.iv_tabbar_logo);
        logoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the logo returns to the start tab; switchTab also fixes the checked
                // state in the bottom bar.
                switchTab(defaultItem);
             }
        });

        // Wallets load in the background; a null result only raises a long toast and the screen
        // stays usable.
        ElrirenApi.loadWallets(new ApiCallback() {
            @Override
            public void onResult(Object result) {
                Wallet wallet = (Wallet) result;
                if (wallet == null) {
                    Toast.makeText(BottomActivity.this, "No se ha podido obtener su cartera. No se podr\u00e1n hacer compras", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.option_menu, menu);

        SearchManager searchManager = (SearchManager)
                getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchItem = menu.findItem(R.id.search);

        SearchView searchView = (SearchView) searchItem.getActionView();
        // Links the view to this activity's searchable configuration, so a submitted query goes
        // out as a search intent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Clearing focus hides the keyboard; returning false lets SearchView carry out its
                // default submit action.
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // false leaves SearchView's default handling of typed text in place.
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {

            case R.id.profile:
                Intent intent = new Intent(this, OptionsActivity.class);
                startActivity(intent);
                return true;

            case R.id.search:

                // Expands the search view in place and moves focus into it; returning true marks
                // the item as handled.
                SearchView searchView = (SearchView) menuItem.getActionView();
                searchView.setIconifiedByDefault(true);
                searchView.setFocusable(true);
                searchView.setIconified(false);
                searchView.requestFocusFromTouch();
                return true;
        }
        // Items not matched above get the default handling.
        return super.onOptionsItemSelected(menuItem);
    }

    public final void switchTab(MenuItem item) {

        // Every entry is unchecked first so that only the chosen item ends up checked.
        for (int i = 0; i < bottomNav.getMenu().size(); i++) {
            MenuItem menuItem = bottomNav.getMenu().getItem(i);
            menuItem.setChecked(false);
        }
        item.setChecked(true);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment made earlier for this id is reused, keeping its instance and state across tab
        // switches.
        Fragment fragment = fragmentCache.get(item.getItemId());
        if (fragment == null) {

            switch (item.getItemId()) {
                case R.id.navigation_camera:
                    fragment = new CameraFragment();
                    break;
                case R.id.navigation_chat:
                    fragment = new ChatListFragment();
                    break;
                case R.id.navigation_home:
                    fragment = new HomeFragment();
                    break;
                case R.id.navigation_list:
                    fragment = new ContentCategoriesFragment();
                    break;
            }
            fragmentCache.append(item.getItemId(), fragment);
        }

        selectedItemId = item.getItemId();
        // commit schedules the swap on the fragment manager rather than running it immediately.
        transaction.replace(R.id.fragment, fragment, Integer.toString(selectedItemId));
        transaction.commit();
    }

    public static void openTab(BottomActivity activity, MenuItem item) {
        activity.switchTab(item);
    }

    /**
     * Every selection in the bottom bar goes through switchTab; returning true lets the bar show
     * the item as selected.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {

            switchTab(item);
            return true;
        }
    };

    /**
     * A fragment calls this to take over the back button; onBackPressed casts whatever is stored
     * here to StoryEditorFragment.EditorBackHandler.
     */
    public void setBackHandler(BackHandler backHandler) {
        this.backHandler = backHandler;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // shouldHandle picks out results that belong to the image picker; all others fall through
        // to super.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            com.esafirm.imagepicker.model.Image result = ImagePicker.getFirstImageOrNull(data);
            if (result != null) {

                // The picked file's name is resolved against external storage and
                // posted as an Event of type 3.
                EventBus.getDefault().post(
                        new Event(3,
                                Environment.getExternalStorageDirectory() + File.separator + result.getName()));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        if (backHandler != null) {

            StoryEditorFragment.EditorBackHandler backHandler = (StoryEditorFragment.EditorBackHandler) this.backHandler;

            // With the wave view open, back only closes it and rewinds the editor's player to the
            // start; the editor and its handler stay.
            if (backHandler.owner.waveVisible) {

                backHandler.owner.toggleWaveView();
                StoryEditorFragment.getPlayer(backHandler.owner).seekTo(0L);
            }
            else {
                // popBackStack with a null name and POP_BACK_STACK_INCLUSIVE pops every entry on
                // the back stack of the editor's activity.
                backHandler.owner.getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // The editor is gone, so back is no longer its to handle.
                this.backHandler = null;
            }
        }
        else {
            // With no handler set, back leaves or pops as the activity normally would.
            super.onBackPressed();
        }
    }
}
