/*
 * Shows one media item passed as EXTRA_MEDIA_ITEM. It loads the full detail, gives it to the
 * inherited player through showFilm, and then wires up the title, author, like, dislike, share and
 * follow controls. The related-media and comments tabs are added to the pager only once the detail
 * arrives. A floating comment button grows in as the pager moves toward the comments tab. The
 * author's profile is fetched after the detail, with MediaDetailLoadCallback. bindMediaViews reads
 * film, so showFilm must run before it.
 */
package net.elriren.elriRen.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import app.media.CommentsFragment;
import app.media.ElrirenApi;
import app.media.RelatedMediaFragment;
import app.media.ProfileResponseHandler;
import app.media.api.ApiCallback;
import app.activity.callbacks.MediaDetailLoadCallback;
import app.activity.callbacks.MediaDetailSwipeListener;
import app.media.list.TabPagerAdapter;
import app.media.model.Media;
import app.media.model.MediaItem;
import app.media.model.StreamableMedia;
import app.media.model.ProfileResponse;
import app.media.model.VideoDetail;

import net.elriren.elriRen.R;

public class MediaDetailActivity extends EmbeddedPlayerActivity {

    public ImageButton likeButton, dislikeButton;
    public Button followButton;
    /**
     * Profile of the item's author, which the follow button reads and toggles; this class never
     * assigns it, and the follow button starts out disabled.
     */
    public ProfileResponse userProfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_detail);
        bindViews();
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ImageView ivLogo = toolbar.findViewById(R.id.iv_tabbar_logo);
        ivLogo.setOnClickListener(view -> {
            Intent i = new Intent(MediaDetailActivity.this, BottomActivity.class);
            // CLEAR_TOP with SINGLE_TOP returns to an existing BottomActivity and drops the
            // activities above it, instead of stacking a new copy.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        });
        // The intent must carry extras holding a parcelable MediaItem; the comment button and the
        // profile request both use it.
        final MediaItem mediaItem = (MediaItem) getIntent().getExtras().getParcelable("EXTRA_MEDIA_ITEM");

        FloatingActionButton fab = findViewById(R.id.fab_comment);

        fab.setOnClickListener((view) -> {
            Intent intent = new Intent(this, NewCommentActivity.class);
            intent.putExtra("ITEM_ID", mediaItem.getId());
            startActivity(intent);
        });


        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position + offset goes from 0 on the related tab to 1 on the comments tab;
                // halfway through a swipe, 0.5 makes the button half opaque and half size.
                float alpha = position + positionOffset;
                fab.setAlpha(alpha);
                // Pivots at the center so the button shrinks toward its middle and not toward a
                // corner.
                fab.setPivotX(fab.getWidth() / 2.0f);
                fab.setPivotY(fab.getHeight() / 2.0f);
                fab.setScaleX(alpha);
                fab.setScaleY(alpha);
            }

            @Override
            public void onPageSelected(int position) {
                // Only the comments tab, at index 1, enables the button, so it cannot be tapped
                // while it is faded out on the related tab.
                fab.setEnabled(position == 1);
            }
        });


        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // The tabs are added in this order, related at index 0 and comments at index 1, and the
        // page listener above depends on that order.
        ElrirenApi.loadMediaDetail(mediaItem, result -> {
            Media media = (Media) result;
            RelatedMediaFragment relatedFragment = RelatedMediaFragment.newInstance(media);
            String relatedTitle = getString(R.string.related);
            adapter.fragments.add(relatedFragment);
            adapter.titles.add(relatedTitle);
            adapter.notifyDataSetChanged();
            CommentsFragment commentFragment = CommentsFragment.newInstance(media);
            // Scrolling in the comments list is passed through MediaDetailSwipeListener to a
            // MediaDetailPanelListener that holds the comment button.
            commentFragment.scrollListener = new MediaDetailSwipeListener(new MediaDetailPanelListener(MediaDetailActivity.this, fab));
            String commentsTitle = getString(R.string.comments);
            adapter.fragments.add(commentFragment);
            adapter.titles.add(commentsTitle);
            adapter.notifyDataSetChanged();
            // showFilm must come before bindMediaViews, because binding reads film.
            showFilm((StreamableMedia) media);
            bindMediaViews();
            // The profile id comes from the passed MediaItem's author, not from the loaded media.
            final int userId = mediaItem.getAuthorId();
            MediaDetailLoadCallback profileCallback = new MediaDetailLoadCallback(new MediaDetailPanelListener(MediaDetailActivity.this, fab));
            ElrirenApi.fetch(ElrirenApi.baseUrl + "api/users/profile?id=" + userId, new ProfileResponseHandler(profileCallback));
        });
    }

    public void bindMediaViews() {
        // The cast assumes the loaded detail is a VideoDetail; the like handlers keep using this
        // reference.
        final VideoDetail video = (VideoDetail) film;
        TextView tvTitle = findViewById(R.id.tv_media_title);
        TextView tvAuthor = findViewById(R.id.tv_media_author);
        ImageButton shareButton = findViewById(R.id.btn_share);
        tvTitle.setText(film.getTitle());
        tvAuthor.setText(film.getAuthor());

        likeButton = findViewById(R.id.btn_like);
        dislikeButton = findViewById(R.id.btn_dislike);
        followButton = findViewById(R.id.btn_follow);
        followButton.setEnabled(false);
        likeButton.setOnClickListener((v) -> {
            // Voting is allowed only on bought items; otherwise a toast asks the user to buy.
            if (film.isBought()) {
                // Toggles the vote: a liked item sends "neutral", anything else sends "like". The
                // local status changes only when the server reports success, and it flips between
                // "like" and "none", replacing any dislike.
                ElrirenApi.videoAction(film.getId(), video.isLiked() ? "neutral" : "like", result -> {
                    Log.d("elriRen", result.toString());
                    if (result) {
                        video.setLike_status(video.isLiked() ? "none" : "like");
                        updateLikeButtons();
                    }
                });
            } else
                Toast.makeText(MediaDetailActivity.this, R.string.buy_video, Toast.LENGTH_SHORT).show();
        });
        dislikeButton.setOnClickListener((v) -> {
            if (film.isBought()) {
                // Same toggle for dislikes: a disliked item sends "neutral" and ends as "none",
                // anything else sends "dislike".
                ElrirenApi.videoAction(film.getId(), video.isDisliked() ? "neutral" : "dislike", result -> {
                    if (result) {
                        video.setLike_status(video.isDisliked() ? "none" : "dislike");
                        updateLikeButtons();
                    }
                });
            } else
                Toast.makeText(MediaDetailActivity.this, R.string.buy_video, Toast.LENGTH_SHORT).show();
        });
        shareButton.setOnClickListener((v)-> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The shared text is the title, " - ", the base URL, the type and "/" followed by the
            // id.
            sendIntent.putExtra(Intent.EXTRA_TEXT, video.getTitle() + " - " + ElrirenApi.baseUrl + video.getType().toString() + "/" + video.getId());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
        });

        // One callback serves both follow and unfollow; it flips the local following flag only
        // when the server reports success, then updates the button and shows a matching toast.
        ApiCallback<Boolean> followTask = success -> {
            if (success) {
                userProfile.setFollowing(!userProfile.isFollowing());
                updateFollowButton();
                Toast.makeText(this, userProfile.isFollowing() ? R.string.following_message : R.string.unfollowing_message, Toast.LENGTH_SHORT).show();
            }
        };
        followButton.setOnClickListener(view -> {
            if (userProfile.isFollowing()) {
                ElrirenApi.unfollowUser(userProfile.getUser().getId(), followTask);
            } else {
                ElrirenApi.followUser(userProfile.getUser().getId(), followTask);
            }
        });
        // The first tint shows the like status as it was loaded.
        updateLikeButtons();
    }

    public void updateLikeButtons() {
        VideoDetail video = (VideoDetail) film;
        // Both buttons are reset to white first, so a change from like to dislike clears the old
        // highlight; at most one button gets the accent colour.
        likeButton.setColorFilter(Color.argb(255, 255, 255, 255));  // White Tint
        dislikeButton.setColorFilter(Color.argb(255, 255, 255, 255));  // White Tint
        if (video.isLiked())
            likeButton.setColorFilter(getResources().getColor(R.color.colorAccent));
        else if (video.isDisliked())
            dislikeButton.setColorFilter(getResources().getColor(R.color.colorAccent));
    }

    public void updateFollowButton() {
        // The label names the action that the next tap will perform.
        followButton.setText(userProfile.isFollowing() ? R.string.unfollow : R.string.follow);
    }
}
