/*
 * Only inflates the activity_media_list layout; the activity adds no logic of its own.
 */
package net.elriren.elriRen.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.elriren.elriRen.R;

public class MediaListActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list);
    }
}
