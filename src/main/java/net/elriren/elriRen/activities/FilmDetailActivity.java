/*
 * Film detail screen built on EmbeddedPlayerActivity. onCreate sets the layout, binds the player
 * views and loads the details of the MediaItem passed as "EXTRA_MEDIA_ITEM". When the details
 * arrive they fill the text fields and go to showFilm for the buy or play state. Recommended media
 * of the same type load separately into a three-column grid, and the toolbar logo returns to
 * BottomActivity.
 */
package net.elriren.elriRen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.ElrirenApi;
import app.media.list.MediaItemAdapter;
import app.media.listener.MediaClickListener;
import app.media.api.ApiCallback;
import app.media.model.Film;
import app.media.model.MediaItem;
import app.media.model.StreamableMedia;

import java.util.ArrayList;

import net.elriren.elriRen.R;

public class FilmDetailActivity extends EmbeddedPlayerActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate installs the cookie handler and restores position; setContentView has to
        // come before bindViews, which looks up views in this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_detail);
        bindViews();

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ImageView logo = toolbar.findViewById(R.id.iv_tabbar_logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FilmDetailActivity.this,
                        BottomActivity.class);
                // CLEAR_TOP together with SINGLE_TOP reuses a running BottomActivity and removes
                // the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        
        Bundle extrasBundle = getIntent().getExtras();

        final RecyclerView recommended = findViewById(R.id.rv_recommended);
        recommended.setHasFixedSize(true);
        recommended.setLayoutManager(new GridLayoutManager(this, 3));

        MediaItem mediaItem = extrasBundle.getParcelable("EXTRA_MEDIA_ITEM");
        // The loaded media is cast to both Film and StreamableMedia; the text fields are filled
        // first, then the player state.
        ElrirenApi.loadMediaDetail(mediaItem, media -> {
            showFilmDetails((Film) media);
            showFilm((StreamableMedia) media);
        });
        ApiCallback recommendedCallback = new ApiCallback() {
            @Override
            public void onResult(Object result) {
                ArrayList mediaList = (ArrayList) result;
                // Each result gets a new adapter, and taps on items go to MediaClickListener.
                MediaItemAdapter adapter = new MediaItemAdapter(mediaList);
                adapter.setItemClickListener(new MediaClickListener(FilmDetailActivity.this));
                recommended.setAdapter(adapter);
            }
        };
        MediaItem.MediaType type = mediaItem.getType();
        mediaItem.getId();
        // Recommendations are asked for by media type alone, so the current item's id plays no
        // part.
        ElrirenApi.loadRecommended(type, recommendedCallback);

    }


    /**
     * The cast and director strings go through Html.fromHtml so that markup in their format
     * strings shows as styling.
     */
    public void showFilmDetails(final Film film) {
        ((TextView) findViewById(R.id.tv_films_cast))
                .setText(Html.fromHtml(getString(R.string.film_cast, film.getCasting())));
        ((TextView) findViewById(R.id.tv_films_director))
                .setText(Html.fromHtml(getString(R.string.film_director, film.getDirector())));
        ((TextView) findViewById(R.id.tv_film_releaseyear)).setText(String.valueOf(film.getYear()));
        ((TextView) findViewById(R.id.tv_film_minage)).setText(getString(R.string.min_age, film.getRecommendedAge()));
        ((TextView) findViewById(R.id.tv_film_duration)).setText(film.getDurationStr());
        ((TextView) findViewById(R.id.tv_films_description)).setText(film.getDescription());

        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String type = film.getType().toString();
                // E.g. title "Heat", type "film" and id 12 give "Heat - " + baseUrl + "film/12".
                String msg = film.getTitle() + " - " + ElrirenApi.baseUrl + type + "/" + film.getId();
                intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
                startActivity(Intent.createChooser(intent, getString(R.string.share)));
            }
        });
    }

}
