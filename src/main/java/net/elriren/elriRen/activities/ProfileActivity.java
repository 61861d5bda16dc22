/*
 * Shows the profile screen by inflating its layout; it keeps no state and sets no listeners of its
 * own.
 */
package net.elriren.elriRen.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.elriren.elriRen.R;

public class ProfileActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
    }
}
