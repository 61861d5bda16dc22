package net.elriren.elriRen.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import b.b.k.l;

import c.l.a.u;
import c.l.a.y;

import de.hdodenhof.circleimageview.CircleImageView;

import app.media.ElrirenApi;
import app.media.model.UserProfile;

import java.io.File;

import net.elriren.elriRen.R;

public class EditProfileActivity extends l {

    public File imageFile;
    public EditText nameField;
    public EditText surnameField;
    public EditText descriptionField;
    public CircleImageView profileImage;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results accepted by this check are handled here. Every result, handled or not,
        // still goes to the superclass.
        if (c.e.a.h.l.a(requestCode, resultCode, data)) {
            c.e.a.k.b_2 result = c.e.a.h.l.a(data);
            imageFile = new File(result.f);
            String path = imageFile.getAbsolutePath();
            Bitmap bMap = BitmapFactory.decodeFile(path);
            profileImage.setImageBitmap(bMap);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // The "user" extra is required, because profile is dereferenced without a check.
        UserProfile profile = (UserProfile) getIntent().getExtras().getSerializable("user");
        profileImage    = findViewById(R.id.iv_edit_image);
        nameField       = findViewById(R.id.et_edit_name);
        surnameField    = findViewById(R.id.et_edit_surname);
        descriptionField= findViewById(R.id.et_edit_description);

        // Only name and description are filled in from the profile. The surname field starts
        // empty.
        nameField.setText(profile.getName());
        descriptionField.setText(profile.getDescription());

        Button saveButton = findViewById(R.id.btn_edit_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are checked before anything is saved, so each empty one shows its
                // own error. A field with only whitespace counts as empty.
                boolean errors = false;
                if(nameField.getText().toString().trim().equals("")) {
                    nameField.setError(getString(R.string.error_empty_name));
                    errors = true;
                }
                if(surnameField.getText().toString().trim().equals("")) {
                    surnameField.setError(getString(R.string.error_empty_surname));
                    errors = true;
                }
                if (errors == false){
                    saveProfile();
                }
            }
        });

        y creator = u.a().a(ElrirenApi.getAvatarUrl(profile.getId()));
        creator.d = true;
        creator.a();
        creator.a(profileImage, null);

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new c.e.a.h.l.a_2(EditProfileActivity.this).b();
            }
        });
    }

    public final void saveProfile() {

    }

}
