/*
 * Shows the signed-in user's channel: name, avatar and a two-tab pager holding the profile and the
 * notifications. onCreate starts two independent requests, one for the session user's profile and
 * one for the latest notifications. Each answer stores its data and calls setupPager, which counts
 * arrivals in setupCount and builds the pager on the second, in whichever order they come. The
 * profile answer and any UserProfile posted on EventBus both go through onUserUpdated to refresh
 * the header. Tapping the avatar opens an image picker whose result is uploaded in
 * onActivityResult.
 */
package net.elriren.elriRen.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import app.media.ElrirenApi;
import app.media.list.TabPagerAdapter;
import app.media.NotificationsFragment;
import app.media.api.ApiCallback;
import app.media.ProfileFragment;
import app.media.model.Notification;
import app.media.model.Session;
import app.media.model.UserProfile;
import app.media.NotificationsResponseHandler;
import app.media.UserInfoHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.elriren.elriRen.R;

import org.greenrobot.eventbus.ThreadMode;

public class ChannelActivity extends AppCompatActivity {

    /**
     * Latest profile, set by the profile answer and by onUserUpdated; it is what ProfileFragment
     * receives when the pager is built.
     */
    public UserProfile user;
    public TextView nameView;
    public CircleImageView photoView;
    /**
     * Counts answers that have reached setupPager; being static, it is shared by all instances and
     * reset in each onCreate.
     */
    public static int setupCount;

    /**
     * Null until the notifications answer arrives, then a copy of the received list.
     */
    public ArrayList<Notification> notifications;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {

            Image result = ImagePicker.getFirstImageOrNull(data);

            File thumb = new File(result.getPath());
            if (user != null) user.getId();
            // Uploads the picked file as the new avatar; the callback receives the HTTP status
            // code as an int.
            ElrirenApi.uploadAvatar(thumb, new ApiCallback() {
                @Override
                public void onResult(Object result) {

                    int statusCode = (int) result;
                    if (statusCode == 200) {
                        // On 200 the header shows the local file decoded directly, without
                        // fetching the new photo from the server.
                        photoView.setImageBitmap(BitmapFactory.decodeFile(thumb.getAbsolutePath()));
                    }
                    else {
                        Toast.makeText(ChannelActivity.this, "Error updating your image", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);

        // This registration is paired with unregister(this) in onDestroy. onUserUpdated is
        // delivered on the main thread.
        EventBus.getDefault().register(this);

        // Resets the count so this screen's pager waits for its own two answers.
        setupCount = 0;

        nameView = findViewById(R.id.tv_channel_name);
        photoView = findViewById(R.id.iv_profile);
        photoView.setOnClickListener(v -> {
            // single limits the picker to one image; the pick comes back through onActivityResult.
            ImagePicker imagePicker = ImagePicker.create(ChannelActivity.this);
            imagePicker.single();
            imagePicker.start();
        });

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ImageView logoImageView = toolbar.findViewById(R.id.iv_tabbar_logo);
        logoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChannelActivity.this, BottomActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings back an existing BottomActivity in the task,
                // finishing the activities above it, instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        ViewPager pager = findViewById(R.id.viewpager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);

        UserInfoHandler infoHandler = new UserInfoHandler(new ApiCallback() {
            @Override
            public void onResult(Object result) {
                // An answer to a screen already left must not count towards the next one's tabs.
                if (isDestroyed()) return;

                UserProfile userProfile = (UserProfile) result;
                user = userProfile;

                // user is set before setupPager so a build triggered by this call already has the
                // profile.
                setupPager(pager);
                // Called directly rather than through EventBus to fill the header.
                onUserUpdated(userProfile);
            }
        });

        // The profile requested is the session's own user.
        String profilePath = "api/users/profile?id=" + Session.getInstance().getId();
        ElrirenApi.fetch(ElrirenApi.baseUrl + profilePath, infoHandler);

        NotificationsResponseHandler notificationsHandler = new NotificationsResponseHandler(new ApiCallback() {
            @Override
            public void onResult(Object result) {
                if (isDestroyed()) return;
                List<Notification> notifications = (List<Notification>) result;

                // Stored before setupPager so the build can hand it to NotificationsFragment.
                ChannelActivity.this.notifications = new ArrayList<>(notifications);
                setupPager(pager);
                for (Notification notification : notifications) {
                    Log.d("elriRen", notification.toString());
                }
            }
        });

        // Requests one page of up to 50 notifications.
        ElrirenApi.fetch(ElrirenApi.baseUrl + "api/notifications?pageItems=50", notificationsHandler);
    }

    // Builds the tabs once both the profile and the notifications have arrived
    public final synchronized void setupPager(ViewPager pager) {

        // synchronized keeps the increment and the test together if the two answers arrive on
        // different threads.
        setupCount++;

        // Example: profile arrives first, the count becomes 1 and nothing happens; notifications
        // follow, the count becomes 2 and the tabs are built; a third call would do nothing.
        if (setupCount == 2) {

            TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
            Fragment profileFragment = new ProfileFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("user", user);
            profileFragment.setArguments(arguments);
            String profileTitle = getString(R.string.profile);
            // fragments and titles are parallel lists, so each fragment and its title go in at the
            // same index: profile at 0, notifications at 1.
            adapter.fragments.add(profileFragment);
            adapter.titles.add(profileTitle);
            adapter.notifyDataSetChanged();
            NotificationsFragment notificationsFragment = NotificationsFragment.newInstance(notifications);
            String notificationsTitle = getString(R.string.notifications);
            adapter.fragments.add(notificationsFragment);
            adapter.titles.add(notificationsTitle);
            adapter.notifyDataSetChanged();
            pager.setAdapter(adapter);
        }
    }

    public static void initPager(ChannelActivity activity, ViewPager pager) {
        activity.setupPager(pager);
    }

    /**
     * EventBus posts arrive here on the main thread; the profile answer also calls this method
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserUpdated(UserProfile user) {

        this.user = user;
        nameView.setText(user.getName());

        RequestCreator creator = Picasso.get().load(user.getPhoto_path());

        // Skipping both network and memory caches makes an updated photo at the same path load
        // fresh.
        creator.networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE);

        // With a null callback nothing runs after the load succeeds or fails.
        creator.into(photoView, null);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
