/*
 * Shows one series and handles buying its seasons or single videos, sharing it and marking it as a
 * favorite. onCreate reads the Series from the launching intent, fills in the header, builds one
 * chapter tab per season and wires the buy, share and favorite buttons. The activity then receives
 * positive clicks from BuySeriesDialog or BuyVideoDialog as a DialogCallback and shows a
 * LoadingDialog during each purchase. Season purchases run one at a time through buySeasons, with
 * each network reply starting the next request. The shared series object is changed in place as
 * purchases and favorite changes succeed.
 */
package net.elriren.elriRen.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.material.tabs.TabLayout;

import app.media.ElrirenApi;
import app.media.ChaptersFragment;
import app.media.api.ApiCallback;
import app.listener.DialogCallback;
import app.dialog.BuySeriesDialog;
import app.dialog.BuyVideoDialog;
import app.dialog.LoadingDialog;
import app.media.model.Media;
import app.media.model.MediaItem.MediaType;
import app.media.model.Season;
import app.media.model.Series;
import app.media.model.Wallet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.elriren.elriRen.R;

public class SeriesActivity extends AppCompatActivity implements DialogCallback {

    public Series series;
    public Button buyButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);

        // Set action bar
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        View logo = toolbar.findViewById(R.id.iv_tabbar_logo);
        logo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(SeriesActivity.this, BottomActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        // The launching intent must carry a Series under EXTRA_MEDIA_ITEM; if the extras or the
        // value are missing, this throws or leaves series null, and the lines below fail.
        series = getIntent().getExtras().getParcelable("EXTRA_MEDIA_ITEM");

        ImageView serieImg = findViewById(R.id.iv_series);
        // substring(1) drops the first character of the thumbnail path before it is added to
        // baseUrl. An empty thumbnail path would throw StringIndexOutOfBoundsException.
        RequestCreator request = Picasso.get().load(ElrirenApi.baseUrl + series.getThumbnail().substring(1));
        request.fit();
        request.centerInside();
        request.into(serieImg, null);

        TextView serieDescription = findViewById(R.id.tv_series_description);
        serieDescription.setText(series.getDescription());

        TextView serieYear = findViewById(R.id.tv_series_year);

        StringBuilder sb = new StringBuilder();
        sb.append(series.getYear());
        serieYear.setText(sb.toString());

        TextView serieRecommendedAge = findViewById(R.id.tv_series_age);

        sb = new StringBuilder();
        // For example, a recommended age of 12 is shown as "12+".
        sb.append(series.getRecommendedAge()).append("+");
        serieRecommendedAge.setText(sb.toString());

        TextView serieTotalSeasons = findViewById(R.id.tv_series_seasons);

        sb = new StringBuilder();
        // For example, a series with 3 seasons is shown as "3T".
        sb.append(series.getnSeasons()).append("T");
        serieTotalSeasons.setText(sb.toString());

        // Seasons viewpager
        ViewPager seasonsViewPager = findViewById(R.id.viewpager);
        SeasonsPagerAdapter seasonsPagerAdapter = new SeasonsPagerAdapter(getSupportFragmentManager());
        // The tabs follow the order of getSeasonList. Titles are 1-based, so index 0 becomes
        // season_number formatted with 1.
        for (int i = 0; i < series.getSeasonList().size(); i++) {
            ChaptersFragment chaptersFragment = ChaptersFragment.newInstance(series.getSeasonList().get(i).getChapterList(), series.getSeasonList().get(i).getId());
            String title = getString(R.string.season_number, i + 1);
            seasonsPagerAdapter.fragments.add(chaptersFragment);
            seasonsPagerAdapter.titles.add(title);
        }
        seasonsViewPager.setAdapter(seasonsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(seasonsViewPager);

        // buy button
        buyButton = findViewById(R.id.btn_buy_series);

        // A fully bought series never shows the buy button. Otherwise, onDialogPositiveClick hides
        // it once every season has been bought.
        if (series.isBought()) {
            buyButton.setVisibility(View.GONE);
        }

        // Null in selectedIds means "season not chosen"; the purchase counts only non-null entries.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuySeriesDialog dlg = new BuySeriesDialog();
                Wallet wallet = Wallet.getWallet();
                dlg.series = series;
                dlg.account = wallet;
                // One empty slot per season
                dlg.selectedIds = new ArrayList<>(series.getSeasonList().size());
                for (int i = 0; i < series.getSeasonList().size(); i++) {
                    dlg.selectedIds.add(null);
                }
                dlg.show(getSupportFragmentManager(), "BuySeriesDialog");
            }
        });


        ImageButton shareButton = findViewById(R.id.btn_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text has the form "title - baseUrl + type/id", using the MediaType's
                // toString for the path segment.
                sendIntent.putExtra(Intent.EXTRA_TEXT, series.getTitle() + " - " +
                        ElrirenApi.baseUrl + series.getType().toString() + "/" + series.getId());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
            }
        });

        ImageButton favButton = findViewById(R.id.btn_fav);

        // Initialize button icon
        updateFavIcon(favButton);

        favButton.setOnClickListener(new FavoriteClickListener(this, favButton));
    }

    public static class SeasonsPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public SeasonsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    private final AtomicInteger count = new AtomicInteger(0);

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Any positive click that does not come from a BuySeriesDialog is treated as coming from a
        // BuyVideoDialog, so another dialog type would fail on the cast.
        if (dialog instanceof BuySeriesDialog) {
            BuySeriesDialog buySeriesDialog = (BuySeriesDialog) dialog;

            LoadingDialog dlg = new LoadingDialog();
            dlg.message = String.format(getResources().getString(R.string.buying), series.getTitle());
            dlg.showLoading(getSupportFragmentManager());

            // Only chosen seasons are counted. For example, selectedIds [a, null, c] gives
            // totalSeasons 2, which becomes the end index for buySeasons.
            int totalSeasons = 0;
            for (String id : buySeriesDialog.selectedIds) {
                if (id != null) totalSeasons++;
            }

            buySeasons(buySeriesDialog.selectedIds, 0, totalSeasons, true,
                    new ApiCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean success) {
                            int duration = Toast.LENGTH_SHORT;
                            Context context = SeriesActivity.this;

                            // The loading dialog is dismissed on both success and failure, before
                            // the toast appears.
                            dlg.dismiss();

                            if (success) {
                                // The button is hidden only when the bought-season count, which
                                // buySeasons increments, equals the series' season count. A
                                // partial purchase keeps it visible.
                                if (series.getBoughtSeasons() == series.getnSeasons()) {
                                    buyButton.setVisibility(View.GONE);
                                }

                                String text = String.format(getResources().getString(R.string.just_bought), series.getTitle());
                                Toast.makeText(context, text, duration).show();
                            } else {
                                duration = Toast.LENGTH_LONG;
                                String text = context.getResources().getString(R.string.transaction_error);

                                Toast.makeText(context, text, duration).show();
                            }
                        }
                    });
        } else {
            BuyVideoDialog buyVideoDialog = (BuyVideoDialog) dialog;
            LoadingDialog dlg = new LoadingDialog();
            dlg.message = String.format(getResources().getString(R.string.buying), buyVideoDialog.video.getTitle());
            dlg.showLoading(getSupportFragmentManager());

            ElrirenApi.purchaseMedia(buyVideoDialog.video, new ApiCallback<Boolean>() {
                @Override
                public void onResult(Boolean success) {
                    int duration = Toast.LENGTH_SHORT;
                    Context context = SeriesActivity.this;

                    dlg.dismiss();

                    if (success) {
                        String text = String.format(context.getResources().getString(R.string.just_bought), buyVideoDialog.video.getTitle());
                        Toast.makeText(context, text, duration).show();

                        // The video is marked as bought locally only after the server reports
                        // success.
                        buyVideoDialog.video.setBought(true);
                    } else {
                        duration = Toast.LENGTH_LONG;
                        String text = context.getResources().getString(R.string.transaction_error);

                        Toast.makeText(context, text, duration).show();
                    }
                }
            });
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // ignore
    }

    /**
     * Buys the chosen seasons one after another. Each call buys the index-th non-null id, and its
     * reply calls buySeasons again with index + 1, so only one request is in flight at a time.
     * allBought is ANDed with each reply, so one failure makes the final result false while the
     * remaining seasons are still tried. Example: ids [a, null, c] with end 2. Index 0 buys a.
     * Index 1 skips a and buys c. Index 2 reports allBought to callback.
     */
    public void buySeasons(final List<String> seasonIds, final int index, final int end, final boolean allBought, final ApiCallback<Boolean> callback) {
        if (index < end) {
            // index counts the purchases already made: skip that many selected seasons.
            int skip = index;
            for (int i = 0; i < seasonIds.size(); i++) {
                final String seasonId = seasonIds.get(i);
                if (seasonId != null) {
                    // The test uses the value before the decrement, so exactly index non-null
                    // entries are passed over before one is bought.
                    if (skip-- > 0) continue;
                    // Each season is sent as a new Series that carries only its id and a season
                    // MediaType.
                    Media season = new Series();
                    season.setId(seasonId);
                    // A SERIE parent maps to SERIE_SEASON, and any other type maps to
                    // DOCUMENTARY_SERIE_SEASON.
                    season.setType(series.getType() == MediaType.SERIE ? MediaType.SERIE_SEASON : MediaType.DOCUMENTARY_SERIE_SEASON);
                    ElrirenApi.purchaseMedia(season, new ApiCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean success) {
                            if(success) {
                                // This counter is compared with getnSeasons to hide the
                                // buy button.
                                series.setBoughtSeasons(series.getBoughtSeasons() + 1);
                                // Every season in the list with the matching id is marked as
                                // bought, so the local model agrees with the server.
                                for (Season s : series.getSeasonList()) {
                                    if (s.getId().equals(seasonId)) {
                                        s.setBought(true);
                                    }
                                }
                                // The bought season's id is posted on the default EventBus so that
                                // subscribers elsewhere can react to the purchase.
                                org.greenrobot.eventbus.EventBus.getDefault().post(seasonId);
                            }

                            buySeasons(seasonIds, index + 1, end, allBought && success, callback);
                        }
                    });
                    // Returning here keeps the final callback from firing now; it fires later,
                    // when the chain reaches end.
                    return;
                }
            }
        }
        // Reached when index hits end or no selected id remains after the ones already bought.
        callback.onResult(allBought);
    }

    /**
     * Static entry point that FavoriteResultListener uses to repaint the icon once the server
     * accepts a favorite change.
     */
    public static void updateFavIconFor(SeriesActivity activity, ImageButton button) {
        activity.updateFavIcon(button);
    }

    public final void updateFavIcon(ImageButton button) {
        // A favorite is tinted with colorAccent, and anything else with opaque white.
        int color = series.isFav() ? getResources().getColor(R.color.colorAccent) : Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
        button.setColorFilter(color);
    }

}
