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

import b.b.k.l;

import c.l.a.q;
import c.l.a.r;
import c.l.a.u;
import c.l.a.y;

import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import app.media.ElrirenApi;
import app.media.list.TabPagerAdapterAlt;
import app.media.NotificationsFragment;
import app.media.api.ApiCallback;
import app.media.ProfileFragment;
import app.media.model.Notification;
import app.media.model.Session;
import app.media.model.UserProfile;
import app.media.NotificationsResponseHandler;
import app.media.UserInfoHandler;

import j.a.a.c_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.elriren.elriRen.R;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the signed-in user's profile and notifications as two tabs. The tabs are built only after
 * both requests have returned.
 */
public class ChannelActivity extends l {

    public UserProfile user;
    public TextView nameView;
    public CircleImageView photoView;
    public static int setupCount;

    public ArrayList<Notification> notifications;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (c.e.a.h.l.a(requestCode, resultCode, data)) {

            c.e.a.k.b_2 result = c.e.a.h.l.a(data);

            // The picked image is uploaded as the new avatar. The view changes only when the
            // server answers 200.
            File thumb = new File(result.f);
            user.getId();
            ElrirenApi.uploadAvatar(thumb, new ApiCallback() {
                @Override
                public void onResult(Object result) {

                    int statusCode = (int) result;
                    if (statusCode == 200) {
                        // The new photo is decoded from the local file instead of being fetched
                        // again.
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

        // This registration is paired with c_2.b().c(this) in onDestroy. onUserUpdated is
        // delivered on the main thread.
        c_2.b().b(this);

        // setupCount is static, so it must restart at zero for each new activity. Otherwise
        // setupPager would never see exactly 2.
        setupCount = 0;

        nameView = (TextView) findViewById(R.id.tv_channel_name);
        photoView = (CircleImageView) findViewById(R.id.iv_profile);
        photoView.setOnClickListener(v -> {
            c.e.a.h.l imagePicker = new c.e.a.h.l.a_2(ChannelActivity.this);
            imagePicker.a.a(1);
            imagePicker.b();
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        a(toolbar);

        o().d(false);
        ImageView logoImageView = (ImageView) toolbar.findViewById(R.id.iv_tabbar_logo);
        logoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChannelActivity.this, BottomActivity.class);
                // CLEAR_TOP together with SINGLE_TOP returns to an existing BottomActivity and
                // removes the activities above it, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);

        UserInfoHandler infoHandler = new UserInfoHandler(new ApiCallback() {
            @Override
            public void onResult(Object result) {

                UserProfile userProfile = (UserProfile) result;
                user = userProfile;

                // user is set before setupPager, so the profile tab has it if this response is the
                // second to arrive.
                setupPager(pager);
                onUserUpdated(userProfile);
            }
        });

        String URL = "api/users/profile?id=" + Session.getInstance().getId();
        ElrirenApi.fetch(ElrirenApi.baseUrl + URL, infoHandler);

        NotificationsResponseHandler eventsHandler = new NotificationsResponseHandler(new ApiCallback() {
            @Override
            public void onResult(Object result) {
                List<Notification> notifications = (List<Notification>) result;

                // notifications is stored before setupPager for the same reason: the notifications
                // tab reads it if this response arrives second.
                ChannelActivity.this.notifications = new ArrayList<>(notifications);
                setupPager(pager);
                for (Notification notification : notifications) {
                    Log.d("elriRen", notification.toString());
                }
            }
        });

        // Only the first 50 notifications are requested.
        ElrirenApi.fetch(ElrirenApi.baseUrl + "api/notifications?pageItems=50", eventsHandler);
    }

    // Builds the tabs once both the profile and the notifications have arrived
    public final synchronized void setupPager(ViewPager pager) {

        // synchronized keeps the increment and the check together when the two callbacks race.
        // Only the call that makes the count exactly 2 builds the tabs, and any later call does
        // nothing.
        setupCount++;

        if (setupCount == 2) {

            TabPagerAdapterAlt adapter = new TabPagerAdapterAlt(j());
            UserProfile user = this.user;
            Fragment profileFragment = new ProfileFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("user", user);
            profileFragment.k(arguments);
            String profileTitle = getString(R.string.profile);
            adapter.fragments.add(profileFragment);
            adapter.titles.add(profileTitle);
            adapter.d();
            NotificationsFragment notificationsFragment = NotificationsFragment.newInstance(notifications);
            String notificationsTitle = getString(R.string.notifications);
            adapter.fragments.add(notificationsFragment);
            adapter.titles.add(notificationsTitle);
            adapter.d();
            pager.setAdapter(adapter);
        }
    }

    public static void initPager(ChannelActivity activity, ViewPager pager) {
        activity.setupPager(pager);
    }

    @j.a.a.m(threadMode = ThreadMode.MAIN)
    public void onUserUpdated(UserProfile user) {

        this.user = user;
        nameView.setText(user.getName());

        y creator = u.a().a(user.getPhoto_path());

        // NO_CACHE is set for both network and memory, so an avatar that was just uploaded is not
        // served from a cache.
        r networkPolicy = r.NO_CACHE;
        r[] moreNetworkPolicies = new r[0];
        // Both policies are constants and the extra arrays are empty, so these null checks never
        // throw and the loops add no further bits.
        if (networkPolicy == null) {
            throw new IllegalArgumentException("Network policy cannot be null.");
        }
        creator.i |= networkPolicy.b;
        for (r policy : moreNetworkPolicies) {
            if (policy == null) {
                throw new IllegalArgumentException("Network policy cannot be null.");
            }
            creator.i |= policy.b;
        }

        q memoryPolicy = q.NO_CACHE;
        q[] moreMemoryPolicies = new q[0];
        if (memoryPolicy == null) {
            throw new IllegalArgumentException("Memory policy cannot be null.");
        }
        creator.h |= memoryPolicy.b;
        for (q policy : moreMemoryPolicies) {
            if (policy == null) {
                throw new IllegalArgumentException("Memory policy cannot be null.");
            }
            creator.h |= policy.b;
        }

        // The callback is null, so a failed load is not reported.
        creator.a(photoView, null);
    }

    @Override
    public void onDestroy() {
        c_2.b().c(this);
        super.onDestroy();
    }
}
