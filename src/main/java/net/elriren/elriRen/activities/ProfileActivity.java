package net.elriren.elriRen.activities;

import android.os.Bundle;

import b.b.k.l;

import net.elriren.elriRen.R;

/**
 * Shows the profile layout only; no views are wired here.
 */
public class ProfileActivity extends l {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
    }
}
