package app.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import b.l.a.r;

import c.e.a.h.l;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import j.a.a.c_2;
import j.a.a.m;

import app.media.model.Event;

import net.elriren.elriRen.R;
import net.elriren.elriRen.activities.UploadVideoActivity;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Camera screen with three tabs: Video, Streaming and stories. Each tab shows its own child
 * fragment in fragment_camera, and tabPosition and currentFragment track the tab on screen.
 */
public class CameraFragment extends Fragment {
    public int tabPosition;
    public boolean recording = false;
    public ImageButton galleryButton;
    public Fragment currentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_camera, container, false);

        TabLayout tabLayout = fragmentView.findViewById(R.id.tabs_camera);
        TabLayout.h_2 firstTab = tabLayout.d();
        firstTab.a("Video");

        TabLayout.h_2 secondTab = tabLayout.d();
        secondTab.a("Streaming");

        TabLayout.h_2 thirdTab = tabLayout.d();
        thirdTab.a((CharSequence) this.t().getResources().getText(R.string.category_stories));

        // Tabs are added in this order, so positions 0, 1 and 2 in showTab mean video, streaming
        // and stories.
        tabLayout.a(firstTab);
        tabLayout.a(secondTab);
        tabLayout.a(thirdTab);
        tabLayout.a(new TabLayout.e_2() {
            @Override
            public void a(TabLayout.h_2 tab) {

            }

            @Override
            public void b(TabLayout.h_2 tab) {

            }

            @Override
            public void c(TabLayout.h_2 tab) {
                showTab(tab.d);
            }
        });

        FloatingActionButton recordButton = fragmentView.findViewById(R.id.fab_record);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                c_2.b().a(new Event(1));

                // The icon is chosen from the state before the toggle. Stop is shown when
                // recording was false, and null_image when it was true.
                recordButton.setImageDrawable(t().getDrawable(recording ? R.drawable.null_image : R.drawable.ic_stop_black_24dp));
                recording = !recording;
            }
        });

        ImageButton switchCameraButton = fragmentView.findViewById(R.id.switchCamera);
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                c_2.b().a(new Event(2));
            }
        });

        this.galleryButton = fragmentView.findViewById(R.id.btn_videoGallery);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                b.l.a.d_2 activity = m();

                l mediaGallery = new l.a_2(activity);
                mediaGallery.a.q = true;
                mediaGallery.a();

                mediaGallery.b();
            }
        });

        // galleryButton must be assigned above first, since showTab sets its visibility. Tab 0 is
        // shown before any tab is picked.
        this.showTab(0);

        return fragmentView;
    }

    @Override
    public void d0() {
        c_2.b().c(this);

        H = true;
    }

    @m(threadMode = ThreadMode.MAIN)
    public void onVideoSelected(Event<String> event) {
        switch (event.getNotificationID()) {
            case 3:
                if (this.tabPosition == 0) {
                    Intent upload = new Intent(m(), UploadVideoActivity.class);
                    upload.putExtra("VIDEO_PATH", event.getExtra());
                    a(upload);
                } else {
                    String url = event.getExtra();
                    StoryEditorFragment fragment = new StoryEditorFragment();
                    Bundle args = new Bundle();
                    args.putString("VIDEO_NAME", url);
                    fragment.k(args);

                    r transaction = m().j()
                        .a()
                        .a((String) null);
                    transaction.a(R.id.fragment, fragment, "CAMERA_PLAYER");
                    transaction.b();
                }
                break;
        }
    }

    @Override
    public void q0() {
        H = true;
        b.b.k.l activity = (b.b.k.l) m();
        activity.o().e();
    }

    @Override
    public void s0() {
        H = true;
        // Compares exact classes, so a subclass of LiveStreamFragment is never stopped here. A
        // stream still running is toggled off.
        if (this.currentFragment.getClass() == LiveStreamFragment.class) {
            LiveStreamFragment fragment = (LiveStreamFragment) this.currentFragment;
            if (fragment.streaming) {
                fragment.toggleStreaming();
            }
        }
        b.b.k.l activity = (b.b.k.l) m();
        activity.o().i();
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);

        c_2.b().b(this);
    }

    public void showTab(int position) {
        r ft = this.y().a();
        Fragment fragment;

        if (position == 0) {
            // Tabs 0 and 2 share StoryRecordFragment. Any position other than 0 or 1 gets the
            // stories variant, with true.
            fragment = StoryRecordFragment.newInstance(false);

        } else if (position == 1) {
            fragment = new LiveStreamFragment();

        } else {
            fragment = StoryRecordFragment.newInstance(true);
        }

        // Tagged with the position as text, for example "1" for the streaming tab.
        ft.a(R.id.fragment_camera, fragment, Integer.toString(position));
        ft.a();

        this.tabPosition = position;
        this.currentFragment = fragment;
        // Hidden only on the streaming tab. INVISIBLE keeps the button's space in the layout.
        this.galleryButton.setVisibility(
                this.tabPosition == 1 ? View.INVISIBLE : View.VISIBLE
        );
    }
}
