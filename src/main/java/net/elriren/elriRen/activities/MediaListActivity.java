package net.elriren.elriRen.activities;

import android.os.Bundle;

import b.b.k.l;

import net.elriren.elriRen.R;

public class MediaListActivity extends l {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list);
    }
}
