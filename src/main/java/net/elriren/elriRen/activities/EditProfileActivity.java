/*
 * Lets the user change the name, surname and description of the profile passed as "user", and
 * optionally pick a new avatar. onCreate fills the fields and loads the current avatar. Tapping
 * the image opens ImagePicker, and onActivityResult keeps the picked file and shows it. The save
 * button checks that the name and surname are not blank, then calls saveProfile. saveProfile
 * uploads the image if there is one, posts the updated profile on the default EventBus and
 * finishes.
 */
package net.elriren.elriRen.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import app.media.ElrirenApi;
import app.media.api.ApiCallback;
import app.media.model.UserProfile;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import net.elriren.elriRen.R;

public class EditProfileActivity extends AppCompatActivity {

    /**
     * Null until an image is picked; saveProfile reads null as no new avatar and skips the upload.
     */
    public File imageFile;
    public EditText nameField;
    public EditText surnameField;
    public EditText descriptionField;
    public CircleImageView profileImage;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // shouldHandle leaves out results that did not come from the picker; every result still
        // reaches super below.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            Image result = ImagePicker.getFirstImageOrNull(data);
            imageFile = new File(result.getPath());
            String path = imageFile.getAbsolutePath();
            // The bitmap is decoded from the file's path only as a preview; the File itself is
            // what gets uploaded.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            profileImage.setImageBitmap(bitmap);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        UserProfile profile = (UserProfile) getIntent().getExtras().getSerializable("user");
        profileImage    = findViewById(R.id.iv_edit_image);
        nameField       = findViewById(R.id.et_edit_name);
        surnameField    = findViewById(R.id.et_edit_surname);
        descriptionField= findViewById(R.id.et_edit_description);

        nameField.setText(profile.getName());
        descriptionField.setText(profile.getDescription());

        Button saveButton = findViewById(R.id.btn_edit_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean errors = false;
                // Whitespace-only input counts as empty, and both fields are checked before
                // returning, so both errors can show at once.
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

        // fit and centerCrop scale the server avatar to fill the round view without distortion.
        RequestCreator creator = Picasso.get().load(ElrirenApi.getAvatarUrl(profile.getId()));
        creator.fit();
        creator.centerCrop();
        creator.into(profileImage, null);

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagePicker.create(EditProfileActivity.this).start();
            }
        });
    }

    public final void saveProfile() {
        // No route takes the other fields: the edited profile goes to the screens that show it
        // (ProfileFragment, ChannelActivity), after the picked image went up as the avatar.
        UserProfile profile = (UserProfile) getIntent().getExtras().getSerializable("user");
        // Both fields are trimmed and joined with one space, e.g. "Ada " and " Lovelace" become
        // "Ada Lovelace"; the description is kept untrimmed.
        profile.setName(nameField.getText().toString().trim() + " " + surnameField.getText().toString().trim());
        profile.setDescription(descriptionField.getText().toString());
        if (imageFile == null) {
            EventBus.getDefault().post(profile);
            finish();
            return;
        }
        // The profile is posted and the screen closed only once the upload callback runs, so the
        // new avatar is on the server before other screens react.
        ElrirenApi.uploadAvatar(imageFile, new ApiCallback() {
            @Override
            public void onResult(Object result) {
                EventBus.getDefault().post(profile);
                finish();
            }
        });

    }

}
