package app.activity.callbacks;

import c.h.a.a.g1.k;
import c.h.a.a.v;

import net.elriren.elriRen.activities.EmbeddedPlayerActivity;

/**
 * Only a(boolean, int) has its own behaviour here; every other callback is forwarded to n0 with
 * the same arguments.
 */
public class EmbeddedPlayerEventListener implements c.h.a.a.m0.b_2 {
    public final EmbeddedPlayerActivity activity;

    @Override
    public void a() {
        c.h.a.a.n0.a(this);
    }

    @Override
    public void a(int i) {
        c.h.a.a.n0.a(this, i);
    }

    @Override
    public void a(c.h.a.a.e1.n0 groups, k selections) {
        c.h.a.a.n0.a(this, groups, selections);
    }

    @Override
    public void a(c.h.a.a.k0 parameters) {
        c.h.a.a.n0.a(this, parameters);
    }

    @Override
    public void a(c.h.a.a.u0 timeline, Object manifest, int i) {
        c.h.a.a.n0.a(this, timeline, manifest, i);
    }

    @Override
    public void a(v error) {
        c.h.a.a.n0.a(this, error);
    }

    @Override
    public void a(boolean z) {
        c.h.a.a.n0.a(this, z);
    }

    @Override
    public void b(boolean z) {
        c.h.a.a.n0.b(this, z);
    }

    @Override
    public void b(int i) {
        c.h.a.a.n0.b(this, i);
    }

    public EmbeddedPlayerEventListener(EmbeddedPlayerActivity embeddedPlayerActivity) {
        this.activity = embeddedPlayerActivity;
    }

    @Override
    public void a(boolean z, int i) {
        // Once the player is ready, the preview image is hidden.
        if (i == 3) {
            // 8 is View.GONE, so the preview image also stops taking space in the layout.
            this.activity.previewImage.setVisibility(8);
            this.activity.player.m().a();
        }
    }
}
