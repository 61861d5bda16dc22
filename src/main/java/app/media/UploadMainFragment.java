/*
 * Shows the video and optional cover image chosen for an upload, and lets the user pick the image
 * with the image picker or play the video. The video path comes from the newInstance arguments,
 * and both paths live in a MediaPaths object created in onCreate, which the host reads through
 * getPaths. Picker results arrive as EventBus events with id 1, and videoMode decides whether a
 * picked file becomes the video or the image. Tapping the image preview switches to image mode,
 * and nothing shown switches it back. The play button stays hidden until a video thumbnail has
 * been shown.
 */
package app.media;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.media.model.Event;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import net.elriren.elriRen.R;
import net.elriren.elriRen.activities.LocalPlayerActivity;

public class UploadMainFragment extends Fragment {
    public ImageView videoThumbnail;
    public ImageView imagePreview;
    public ImageButton playButton;

    static public class MediaPaths {
        public String imagePath = null;
        public String videoPath = null;
    }

    /**
     * Created in onCreate, so it is null before that; onCreateView and the event handler both
     * write into it.
     */
    public MediaPaths paths;
    /**
     * Starts true, so picks made before the first tap on the image preview are treated as videos.
     */
    public boolean videoMode = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload_main, container, false);

        // Relies on paths having been created in onCreate. VIDEO_PATH is put into the arguments by
        // newInstance, and a missing value gives null.
        paths.videoPath = getArguments().getString("VIDEO_PATH");

        videoThumbnail = view.findViewById(R.id.iv_upload_video);
        imagePreview = view.findViewById(R.id.iv_upload_image);
        imagePreview.setOnClickListener(v -> {
            // Set before the picker opens, so its result, delivered later as an event, is stored
            // as the image.
            videoMode = false;

            androidx.fragment.app.FragmentActivity activity = getActivity();
            ImagePicker picker = ImagePicker.create(activity);
            // Limits the picker to a single still image.
            picker.includeVideo(false);
            picker.single();
            picker.start();

        });

        playButton = view.findViewById(R.id.ib_upload_play);
        playButton.setVisibility(View.GONE);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UploadMainFragment.this.getActivity(), LocalPlayerActivity.class);
                // Reads paths.videoPath at tap time, so it plays the latest picked video rather
                // than the one shown when the view was created.
                intent.putExtra("EXTRA_VIDEO_PATH", paths.videoPath);
                UploadMainFragment.this.startActivity(intent);
            }
        });

        // A null path leaves the thumbnail empty and the play button hidden.
        showVideoThumbnail(paths.videoPath);

        // Restores the preview when the view is re-created after an image was already picked,
        // because paths lives as long as the fragment.
        if (paths.imagePath != null) {
            Bitmap image = BitmapFactory.decodeFile(paths.imagePath);
            imagePreview.setImageBitmap(image);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Only ID 1 is handled. The same path goes to the video or to the image depending on
     * videoMode.
     */
    @Subscribe
    public void onMessageEvent(Event<Image> event) {
        if (event.getNotificationID() == 1) {
            Image picked = event.getExtra();
            if (videoMode) {
                // No path keeps the video already shown, as its thumbnail stays too.
                if (picked.getPath() == null) return;
                showVideoThumbnail(picked.getPath());
                paths.videoPath = picked.getPath();
            } else {
                String imagePath = picked.getPath();
                if (imagePath != null) {
                    Bitmap image = BitmapFactory.decodeFile(imagePath);
                    imagePreview.setImageBitmap(image);
                }
                // Stored even when null, unlike the video path, so a pick without a path clears
                // the image path while the old preview stays.
                paths.imagePath = picked.getPath();
            }
        }
    }

    /**
     * The video path travels in the arguments under VIDEO_PATH, which onCreateView reads back.
     */
    public static UploadMainFragment newInstance(String videoPath) {
        Bundle args = new Bundle();

        args.putString("VIDEO_PATH", videoPath);

        UploadMainFragment fragment = new UploadMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the same object the fragment keeps writing to, so later picks show up in what the
     * caller holds.
     */
    public MediaPaths getPaths() {
        return paths;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy, so events are received for the fragment's whole
        // life.
        EventBus.getDefault().register(this);
        paths = new MediaPaths();
    }

    /**
     * Decodes a MINI_KIND frame from the file at videoPath and shows the play button, and does
     * nothing for a null path. ThumbnailUtils returns null for a file it cannot read, which clears
     * the image while the button is still shown.
     */
    public final void showVideoThumbnail(String videoPath) {
        if (videoPath == null) return;

        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoPath,
                android.provider.MediaStore.Video.Thumbnails.MINI_KIND);
        videoThumbnail.setImageBitmap(thumb);
        playButton.setVisibility(View.VISIBLE);
    }


}
