/*
 * Shows a user profile: name, website, favourite quotes, description and, if there is one, a
 * thumbnail of the user's profile video, plus a button that opens the profile editor with the
 * current user. The profile comes from the "user" argument in onCreate, and onCreateView looks up
 * the views before calling populateViews, which writes to them. While the fragment exists it
 * listens on the default EventBus for UserProfile events, each of which replaces the profile and
 * rebinds every view. The thumbnail is filled in asynchronously after the video's details are
 * fetched.
 */
package app.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import app.media.api.ApiCallback;
import app.media.model.Media;
import app.media.model.UserProfile;
import app.media.model.VideoDetail;

import org.greenrobot.eventbus.Subscribe;

import net.elriren.elriRen.R;
import net.elriren.elriRen.activities.EditProfileActivity;

import org.greenrobot.eventbus.ThreadMode;

public class ProfileFragment extends Fragment {
    /**
     * Must be set before populateViews runs. It comes from the arguments in onCreate and is
     * replaced by onUserUpdated.
     */
    public UserProfile user;
    public TextView nameView;
    public TextView websiteView;
    public TextView quotesView;
    public TextView summaryView;
    public ImageView thumbnailView;
    public Button editButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        nameView = rootView.findViewById(R.id.tv_profile_name);
        websiteView = rootView.findViewById(R.id.tv_profile_website);
        quotesView = rootView.findViewById(R.id.tv_profile_quotes);
        summaryView = rootView.findViewById(R.id.tv_profile_summary);
        thumbnailView = rootView.findViewById(R.id.iv_profile_thumbnail);
        editButton = rootView.findViewById(R.id.btn_edit_profile);

        // Called only after every view field above has been looked up, since populateViews writes
        // to all of them.
        populateViews();

        return rootView;
    }

    /**
     * Runs again on every profile update, so it rebinds the texts, the edit listener and the
     * thumbnail request each time. Rows hidden by an earlier profile are shown again first.
     */
    public final void populateViews() {
        websiteView.setVisibility(View.VISIBLE);
        quotesView.setVisibility(View.VISIBLE);
        thumbnailView.setVisibility(View.VISIBLE);
        nameView.setText(user.getName());
        websiteView.setText(user.getWebsite());
        quotesView.setText(user.getFavoriteQuotes());
        summaryView.setText(user.getDescription());

        // A missing website collapses its row with GONE, while missing quotes use INVISIBLE below,
        // so that row keeps its space.
        if (user.getWebsite() == null) {
            websiteView.setVisibility(View.GONE);
        }

        if (user.getFavoriteQuotes() == null) {
            quotesView.setVisibility(View.INVISIBLE);
        }

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                // The profile is passed as an extra, and the editor is started without asking for
                // a result.
                intent.putExtra("user", user);
                startActivity(intent);
            }
        });


        // A profile video value of "-1" and the empty string both mean no video, and the else
        // branch then hides the thumbnail.
        if (!user.getProfileVideo().equals("-1") && !user.getProfileVideo().isEmpty()) {
            final String profileVideo = user.getProfileVideo();

            // The result must be a VideoDetail at runtime, since it is cast to one for its preview
            // URL. That URL's first character is dropped before it is appended to baseUrl, which
            // the fetch below also joins to a path without a leading slash.
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onResult(Object result) {
                    // get the media item profile video.
                    final Media media = (Media) result;
                    androidx.fragment.app.FragmentActivity activity = getActivity();
                    // The screen may have been left before the answer came.
                    if (activity == null) return;

                    // display thumbnail
                    Glide.with(activity)
                            .load(ElrirenApi.baseUrl + ((VideoDetail) media).getPreviewURL().substring(1))
                            .into(thumbnailView);

                    // open the media detail screen on click
                    thumbnailView.setOnClickListener(new ProfileVideoClickListener(ProfileFragment.this, media));
                }
            };

            // For video id 42, the request goes to baseUrl + "api/videos/get/42?api".
            ElrirenApi.fetch(ElrirenApi.baseUrl + "api/videos/get/" + profileVideo + "?api", new MediaDetailHandler(callback));
        } else {
            thumbnailView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Read with getSerializable, so the argument must have been stored as a Serializable
            // UserProfile.
            user = (UserProfile) getArguments().getSerializable("user");
        }

        // Paired with unregister in onDestroy; onUserUpdated receives profile changes only while
        // this registration holds.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserUpdated(UserProfile user) {
        // Delivered on the main thread, so the views can be touched directly.
        this.user = user;
        populateViews();
    }

    @Override
    public void onDestroy() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
