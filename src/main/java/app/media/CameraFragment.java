/*
 * Hosts a three-tab camera screen in which the Video, Streaming and Stories tabs each swap a child
 * fragment into R.id.fragment_camera through showTab, which also records tabPosition and
 * currentFragment. The record and switch-camera buttons only post Events with ids 1 and 2 on the
 * default EventBus, while the gallery button opens a single-video picker. The fragment is itself
 * an EventBus subscriber between onCreate and onDestroy. On an Event with id 3 it sends the
 * carried path to an upload activity or a story editor, depending on the tab active at that
 * moment. The action bar is hidden while the fragment is resumed and shown again on stop.
 */
package app.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import com.esafirm.imagepicker.features.ImagePicker;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.media.model.Event;

import net.elriren.elriRen.R;
import net.elriren.elriRen.activities.UploadVideoActivity;

import org.greenrobot.eventbus.ThreadMode;

public class CameraFragment extends Fragment {
    /**
     * Index of the tab last passed to showTab (0 Video, 1 Streaming, 2 Stories); onVideoSelected
     * reads it to choose where a picked video goes.
     */
    public int tabPosition;
    public boolean recording = false;
    public ImageButton galleryButton;
    public Fragment currentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_camera, container, false);

        TabLayout tabLayout = fragmentView.findViewById(R.id.tabs_camera);
        TabLayout.Tab videoTab = tabLayout.newTab();
        videoTab.setText("Video");

        TabLayout.Tab streamingTab = tabLayout.newTab();
        streamingTab.setText("Streaming");

        TabLayout.Tab storiesTab = tabLayout.newTab();
        storiesTab.setText(this.getContext().getResources().getText(R.string.category_stories));

        tabLayout.addTab(videoTab);
        tabLayout.addTab(streamingTab);
        tabLayout.addTab(storiesTab);
        // Tabs were added in the order Video, Streaming, Stories, so tab.getPosition() maps
        // straight onto the 0, 1 and 2 cases of showTab; reselecting the current tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }
        });

        FloatingActionButton recordButton = fragmentView.findViewById(R.id.fab_record);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new Event(1));

                // The icon is chosen from the old value before it flips: on the first click
                // recording is false, so the stop icon appears and recording becomes true; the
                // next click sets the empty image and resets it to false.
                recordButton.setImageDrawable(getContext().getDrawable(recording ? R.drawable.null_image : R.drawable.ic_stop_black_24dp));
                recording = !recording;
            }
        });

        ImageButton switchCameraButton = fragmentView.findViewById(R.id.switchCamera);
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new Event(2));
            }
        });

        this.galleryButton = fragmentView.findViewById(R.id.btn_videoGallery);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                androidx.fragment.app.FragmentActivity activity = getActivity();

                // The picker is created against the host activity, so its result is delivered
                // there rather than to this fragment; only one video can be chosen.
                ImagePicker mediaGallery = ImagePicker.create(activity);
                mediaGallery.onlyVideo(true);
                mediaGallery.single();

                mediaGallery.start();
            }
        });

        // This must run after galleryButton is assigned above, because showTab sets its
        // visibility; it loads the Video tab's recorder as the first child.
        this.showTab(0);

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * EventBus matches subscribers by the erased Event class, so this method receives every Event
     * posted, including the ids 1 and 2 this fragment posts itself; the switch ignores every id
     * but 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSelected(Event<String> event) {
        switch (event.getNotificationID()) {
            case 3:
                // On the Video tab the path goes to a new upload activity; on Streaming or Stories
                // it opens the story editor instead.
                if (this.tabPosition == 0) {
                    Intent upload = new Intent(getActivity(), UploadVideoActivity.class);
                    upload.putExtra("VIDEO_PATH", event.getExtra());
                    startActivity(upload);
                } else {
                    String url = event.getExtra();
                    StoryEditorFragment fragment = new StoryEditorFragment();
                    Bundle args = new Bundle();
                    args.putString("VIDEO_NAME", url);
                    fragment.setArguments(args);

                    // The editor replaces the activity-level R.id.fragment container, not this
                    // fragment's child area, and is added to the back stack so Back returns to the
                    // camera; commitAllowingStateLoss lets the commit go through even after the
                    // activity state has been saved.
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .addToBackStack(null);
                    transaction.replace(R.id.fragment, fragment, "CAMERA_PLAYER");
                    transaction.commitAllowingStateLoss();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) getActivity();
        activity.getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        // This is an exact class comparison, so only a LiveStreamFragment shown by showTab
        // matches, and an active stream is toggled off so it does not keep running while the
        // screen is stopped.
        if (this.currentFragment.getClass() == LiveStreamFragment.class) {
            LiveStreamFragment fragment = (LiveStreamFragment) this.currentFragment;
            if (fragment.isStreaming) {
                fragment.toggleStreaming();
            }
        }
        androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) getActivity();
        activity.getSupportActionBar().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
    }

    public void showTab(int position) {
        // The transaction goes through the manager that holds this fragment, not its child
        // fragment manager.
        FragmentTransaction transaction = this.getParentFragmentManager().beginTransaction();
        Fragment fragment;

        if (position == 0) {
            fragment = StoryRecordFragment.newInstance(false);

        } else if (position == 1) {
            fragment = new LiveStreamFragment();

        } else {
            fragment = StoryRecordFragment.newInstance(true);
        }

        // The child replaces whatever sits in R.id.fragment_camera and is tagged with its position
        // as a string, e.g. "1" for the live stream; every position other than 0 and 1 falls
        // through to the Stories recorder.
        transaction.replace(R.id.fragment_camera, fragment, Integer.toString(position));
        transaction.commit();

        this.tabPosition = position;
        this.currentFragment = fragment;
        // The gallery button is hidden only on the Streaming tab and keeps its space in the
        // layout, because INVISIBLE is used rather than GONE.
        this.galleryButton.setVisibility(
                this.tabPosition == 1 ? View.INVISIBLE : View.VISIBLE
        );
    }
}
