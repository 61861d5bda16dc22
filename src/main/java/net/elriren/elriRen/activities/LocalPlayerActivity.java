package net.elriren.elriRen.activities;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import b.b.k.l;
import b.t.v;

import c.h.a.a.a1.e_2;
import c.h.a.a.e1.x;
import c.h.a.a.g1.d_2;
import c.h.a.a.i1.p;
import c.h.a.a.i1.r;
import c.h.a.a.i1.u;
import c.h.a.a.j1.c0;
import c.h.a.a.o;
import c.h.a.a.o0;
import c.h.a.a.q0;
import c.h.a.a.t0;

import com.google.android.exoplayer2.ui.PlayerView;

import net.elriren.elriRen.R;

public class LocalPlayerActivity extends l {
    public PlayerView playerView;
    public t0 player;
    public long playbackPosition = -9223372036854775807L;
    public String videoPath;

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            playbackPosition = player.s();
            player.c(false);
            player.x();
            player = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (playerView == null)
            playerView = findViewById(R.id.player_view);
        if (player == null) {
            c.h.a.a.g1.b_2.d_2 trackSelectionFactory = new c.h.a.a.g1.b_2.d_2(new p());
            d_2 trackSelector = new d_2(trackSelectionFactory);
            playerView = findViewById(R.id.player_view);
            playerView.setShowMultiWindowTimeBar(true);
            this.player = v.a(this, trackSelector);
            t0 player = this.player;
            player.A();
            // Send two messages to every renderer of track type 2
            for (q0 renderer : player.b_4) {
                if (((o) renderer).b_4 == 2) {
                    o0 message = player.c_4.a(renderer);
                    message.a(4);
                    message.a(Integer.valueOf(2));
                    message.d();
                }
            }
            playerView.setPlayer(this.player);
            r defaultDataSourceFactory
                    = new r(this, c0.a(this, "yourApplicationName"));
            Uri uri = Uri.parse(videoPath);
            Log.d("elriRen", uri.toString());
            u extractorsFactory = new u();
            e_2 drmSessionManager = new e_2();
            v.c(true);
            x mediaSource = new x(uri, defaultDataSourceFactory, drmSessionManager, extractorsFactory, null, 1048576, null, null);
            this.player.a(mediaSource);
            this.player.a(true);
            if (this.playbackPosition != -9223372036854775807L)
                this.player.a(playbackPosition);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        this.getWindow().addFlags(128);
        videoPath = getIntent().getExtras().getString("EXTRA_VIDEO_PATH");
        if (savedInstanceState != null)
            playbackPosition = savedInstanceState.getLong("position", -9223372036854775807L);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("position", this.playbackPosition);
    }
}
