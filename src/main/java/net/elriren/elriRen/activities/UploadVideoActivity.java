/*
 * Collects a new video upload across three tabs: the video and image paths, a form with title,
 * description, price, age and category, and a storage room list filled from the server. The save
 * button copies the form into the data fragment's VideoUploadParams, validates it, shows a loading
 * dialog and asks the API for an upload token in the chosen room. The token callback continues
 * through the static helpers: uploadFile posts a file and, on success, registerVideo registers the
 * upload, after which the loading dialog is dismissed with a result toast. Images picked through
 * ImagePicker are forwarded as an EventBus event.
 */
package net.elriren.elriRen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.google.android.material.tabs.TabLayout;

import app.media.ElrirenApi;
import app.media.PublicListResponseHandler;
import app.media.StorageFragment;
import app.media.UploadDataFragment;
import app.media.UploadDataFragment.VideoUploadParams;
import app.media.UploadMainFragment;
import app.media.UploadMainFragment.MediaPaths;
import app.media.list.NetworkAdapter;
import app.media.list.TabPagerAdapter;
import app.dialog.LoadingDialog;
import app.media.api.ApiCallback;
import app.media.model.Event;
import app.media.model.Listing;
import app.activity.callbacks.UploadTokenCallback;

import java.io.File;
import java.util.List;

import net.elriren.elriRen.R;

import org.greenrobot.eventbus.EventBus;

public class UploadVideoActivity extends AppCompatActivity {

    // Data.
    public final LoadingDialog loadingDialog = new LoadingDialog();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload_video);

        // Fragments.
        UploadMainFragment mainFragment = UploadMainFragment.newInstance(getIntent().getStringExtra("VIDEO_PATH"));
        UploadDataFragment uploadDataFragment = new UploadDataFragment();
        StorageFragment storageFragment = new StorageFragment();

        // Viewpager.
        ViewPager viewPager = findViewById(R.id.viewpager_upload);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        String mainTitle = getString(R.string.upload_video_title);
        // Fragments and titles are added in step, so tab 0 is the main tab, tab 1 the data form
        // and tab 2 the storage list.
        tabPagerAdapter.fragments.add(mainFragment);
        tabPagerAdapter.titles.add(mainTitle);
        String dataTitle = getString(R.string.upload_video_data);
        tabPagerAdapter.fragments.add(uploadDataFragment);
        tabPagerAdapter.titles.add(dataTitle);
        String storageTitle = getString(R.string.upload_video_storage);
        tabPagerAdapter.fragments.add(storageFragment);
        tabPagerAdapter.titles.add(storageTitle);
        viewPager.setAdapter(tabPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Fetch the storage rooms.
        ApiCallback<List<Listing>> storageListener = new ApiCallback<List<Listing>>() {
            @Override
            public void onResult(List<Listing> result) {
                // Replaces the storage fragment's items with the rooms from the server and redraws
                // the list; storageFragment.adapter must exist when the answer arrives.
                NetworkAdapter adapter = storageFragment.adapter;
                adapter.items = result;
                adapter.notifyDataSetChanged();
            }
        };
        String url = ElrirenApi.baseUrl + "api/storage/find/top";
        ElrirenApi.fetch(url, new PublicListResponseHandler(storageListener));

        // Button.
        Button save = findViewById(R.id.btn_upload_save);
        save.setOnClickListener((view) -> {
            // Get paths.
            MediaPaths paths = mainFragment.getPaths();
            VideoUploadParams data = uploadDataFragment.form;

            // Title and description.
            data.title = uploadDataFragment.nameInput.getText().toString();
            data.description = uploadDataFragment.descriptionInput.getText().toString();

            // Price.
            data.free = uploadDataFragment.selectedPriceIndex == 1 ? "yes" : "no";
            // The register call sends the free choice as "sponsored" (nobody pays to watch).
            data.sponsored = data.free;
            // Price index 0 takes the typed price and any other index sends 0, while index 1 also
            // marks the video free; e.g. index 0 with 4.99 gives free no and price 4.99, and index
            // 1 gives free yes, sponsored yes and price 0.
            data.setPrice(uploadDataFragment.selectedPriceIndex == 0 ? uploadDataFragment.priceInput.getText().toString() : "0");

            // Age rating.
            data.age = String.valueOf(uploadDataFragment.ageCodes[uploadDataFragment.selectedAgeIndex]);

            // Category.
            data.categories = String.valueOf(uploadDataFragment.categoryCodes[uploadDataFragment.selectedCategoryIndex]);

            // Room.
            Listing room = storageFragment.selectedItem;

            // Check.
            boolean ok =
                    paths.imagePath != null && paths.videoPath != null &&
                            data.title.trim().length() > 0 && data.description.trim().length() > 0 &&
                            data.price.trim().length() > 0 && room != null;

            // Saving needs both paths, a non-blank title, description and price, and a selected
            // room; text made only of spaces fails the trim check.
            if(ok) {
                loadingDialog.showLoading(getSupportFragmentManager());

                // The image path is attached as the params' file; the video path travels to the
                // token callback in paths.
                data.file = new File(paths.imagePath);

                // Ask for an upload target in the selected room; the callback continues the upload.
                UploadTokenCallback callback = new UploadTokenCallback(UploadVideoActivity.this, data, paths);
                // The loading dialog stays up until uploadFile fails or registerVideo gets its
                // answer.
                ElrirenApi.requestUploadToken(room.getId(), callback);
            } else {
                Toast.makeText(UploadVideoActivity.this, "No ok :(", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Static entry points for the token callback; each forwards to the given activity instance.
     */
    public static void registerVideoFor(UploadVideoActivity activity, VideoUploadParams params) {
        activity.registerVideo(params);
    }

    public static void uploadFileFor(UploadVideoActivity activity, String uploadUrl, File file, VideoUploadParams params) {
        activity.uploadFile(uploadUrl, file, params);
    }

    /**
     * Last step: the register answer dismisses the loading dialog either way and toasts success or
     * failure.
     */
    public final void registerVideo(VideoUploadParams params) {
        ApiCallback<Boolean> confirmation = new ApiCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                loadingDialog.dismiss();
                Toast.makeText(UploadVideoActivity.this, result ? "Video uploaded!" : "Error register", Toast.LENGTH_SHORT).show();
            }
        };
        ElrirenApi.registerVideoUpload(params, confirmation);
    }

    /**
     * Posts the file to the URL supplied by the token step; success continues to registerVideo,
     * and failure dismisses the loading dialog with an error toast.
     */
    public final void uploadFile(String uploadUrl, File file, VideoUploadParams params) {
        ApiCallback<Boolean> confirmation = new ApiCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if(result) {
                    registerVideoFor(UploadVideoActivity.this, params);
                } else {
                    Toast.makeText(UploadVideoActivity.this, "Error upload", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            }
        };
        ElrirenApi.postFile(uploadUrl, file, confirmation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results the image picker recognises are handled; the first picked image, or null if
        // there is none, is posted as event code 1 on the default bus.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            Image image = ImagePicker.getFirstImageOrNull(data);

            // Forward the picked image.
            Event event = new Event(1, image);
            EventBus.getDefault().post(event);
        }

        // The super call still runs, so fragments that started requests for results receive
        // theirs.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
