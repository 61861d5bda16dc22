/*
 * Shows a season's chapters in a divided vertical list and sends a tapped chapter either to
 * playback or to a purchase dialog, depending on whether it is bought. The chapters and season id
 * arrive through arguments built by newInstance and read back in onCreate, which also registers
 * with the default EventBus until onDestroy. A String event equal to this season's id marks every
 * chapter in the list as bought. When the player returns under request code 1, the returned
 * chapter's start time is copied onto each chapter with the same id, and the list is redrawn.
 */
package app.media;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.media.api.ApiCallback;
import app.listener.DialogCallback;
import app.dialog.BuyVideoDialog;
import app.media.list.ChapterAdapter;
import app.media.model.Season.SeasonChapter;
import app.media.model.Wallet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import net.elriren.elriRen.R;
import net.elriren.elriRen.activities.PlayerActivity;

import org.greenrobot.eventbus.ThreadMode;

public class ChaptersFragment extends RecyclerViewFragment implements DialogCallback {
    /**
     * Read from the "chapters" argument in onCreate and handed to the adapter in onCreateView; it
     * stays null if the fragment was made without arguments.
     */
    public ArrayList<SeasonChapter> chapters;
    /**
     * Season this list belongs to; onMessageEvent compares incoming String events against it.
     */
    public String seasonId;
    public ChapterAdapter chapterAdapter;
    /**
     * Chapter whose purchase dialog was last opened; it is set only on the not-bought path.
     */
    public SeasonChapter selectedChapter;

    /**
     * The list is copied into an ArrayList because Bundle stores parcelable lists only as
     * ArrayList. The keys "chapters" and "seasonID" must match the reads in onCreate.
     */
    public static ChaptersFragment newInstance(List<SeasonChapter> chapters, String seasonId) {

        Bundle args = new Bundle();
        args.putParcelableArrayList("chapters", new ArrayList<>(chapters));
        args.putString("seasonID", seasonId);
        ChaptersFragment fragment = new ChaptersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is constructed directly rather than through
        // newInstance, and both fields then stay null.
        if (getArguments() != null) {
            chapters = getArguments().getParcelableArrayList("chapters");
            seasonId = getArguments().getString("seasonID");
        }

        // Registration lasts from onCreate to onDestroy, so events are received for the fragment's
        // whole lifetime, including while its view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(dividerItemDecoration);

        chapterAdapter = new ChapterAdapter(chapters);
        // Row taps come back through this callback, with the tapped SeasonChapter as the result
        // object.
        chapterAdapter.listener = new ApiCallback() {
            @Override
            public void onResult(Object result) {
                SeasonChapter chapter = (SeasonChapter) result;
                if (chapter.isBought()) {
                    Log.d("MediaApp", "can watch");

                    Intent intent = new Intent(getActivity(), PlayerActivity.class);
                    intent.putExtra("EXTRA_MEDIA_ITEM", chapter);
                    // Request code 1 is the value onActivityResult checks to recognise the
                    // player's answer.
                    startActivityForResult(intent, 1);

                } else {
                    selectedChapter = chapter;
                    Log.d("MediaApp", "can't watch");
                    BuyVideoDialog dialog = new BuyVideoDialog();
                    // The dialog gets both the chapter and the shared wallet, and it is shown on
                    // the parent fragment manager.
                    dialog.setData(chapter, Wallet.getWallet());
                    dialog.showBuyVideo(getParentFragmentManager());
                }
            }
        };

        recyclerView.setAdapter(chapterAdapter);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // The player is expected to return the updated chapter under "EXTRA_CHAPTER". Matching
            // below goes by id rather than object identity, because unparcelling yields a new
            // instance.
            SeasonChapter responseChapter = data.getParcelableExtra("EXTRA_CHAPTER");

            // carry the playback position back into the matching chapter
            for (SeasonChapter chapter : chapterAdapter.chapters) {
                // Every chapter with an equal id is updated, because the loop does not stop at the
                // first match.
                if (chapter.getId().equals(responseChapter.getId())) {
                    chapter.setStartTime(responseChapter.getStartTime());
                }
            }
            // redraw the rows so their progress shows the returned position
            chapterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Delivered on the main thread. Any String posted to the default bus reaches this method, so
     * the id check filters out other seasons: an event "12" is ignored by a fragment holding
     * season "7".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String seasonId) {
        if (seasonId.equals(this.seasonId)) {
            for (SeasonChapter chapter : chapters) {
                // Only the flag changes here; no adapter notification follows.
                chapter.setBought(true);
            }
        }

    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {

    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }
}
