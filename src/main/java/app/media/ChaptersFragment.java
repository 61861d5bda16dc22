package app.media;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import b.h.e.a_2;
import b.r.c.h_2;

import app.media.api.ApiCallback;
import app.listener.DialogCallback;
import app.dialog.BuyVideoDialog;
import app.media.list.ChapterAdapter;
import app.media.model.Season.SeasonChapter;
import app.media.model.Wallet;

import j.a.a.c_2;
import j.a.a.m;

import java.util.ArrayList;
import java.util.List;

import net.elriren.elriRen.R;
import net.elriren.elriRen.activities.PlayerActivity;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists a season's chapters. Bought chapters play in PlayerActivity, and the others open
 * BuyVideoDialog.
 */
public class ChaptersFragment extends RecyclerViewFragment implements DialogCallback {
    public ArrayList<SeasonChapter> chapters;
    public String seasonId;
    public ChapterAdapter chapterAdapter;
    public SeasonChapter selectedChapter;

    /**
     * The list is copied into an ArrayList because Bundle stores parcelable lists only as
     * ArrayList. The keys "chapters" and "seasonID" must match the reads in b.
     */
    public static ChaptersFragment newInstance(List<SeasonChapter> chapters, String seasonId) {

        Bundle args = new Bundle();
        args.putParcelableArrayList("chapters", new ArrayList<>(chapters));
        args.putString("seasonID", seasonId);
        ChaptersFragment fragment = new ChaptersFragment();
        fragment.k(args);
        return fragment;
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        if (r() != null) {
            chapters = r().getParcelableArrayList("chapters");
            seasonId = r().getString("seasonID");
        }

        c_2.b().b(this);
    }

    @Override
    public void d0() {
        c_2.b().c(this);
        super.d0();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        h_2 dividerItemDecoration = new h_2(t(), 1);
        dividerItemDecoration.a(a_2.c(t(), R.drawable.divider));

        recyclerView.setLayoutManager(new LinearLayoutManager(t()));
        recyclerView.addItemDecoration(dividerItemDecoration);

        chapterAdapter = new ChapterAdapter(chapters);
        chapterAdapter.listener = new ApiCallback() {
            @Override
            public void onResult(Object result) {
                SeasonChapter ch = (SeasonChapter) result;
                if (ch.isBought()) {
                    Log.d("MediaApp", "can watch");

                    Intent intent = new Intent(m(), PlayerActivity.class);
                    intent.putExtra("EXTRA_MEDIA_ITEM", ch);
                    // Request code 1 ties this launch to the check in onActivityResult.
                    startActivityForResult(intent, 1);

                } else {
                    selectedChapter = ch;
                    Log.d("MediaApp", "can't watch");
                    BuyVideoDialog dialog = new BuyVideoDialog();
                    // The dialog receives the chapter together with the current wallet.
                    dialog.setData(ch, Wallet.getWallet());
                    dialog.show(y());
                }
            }
        };

        recyclerView.setAdapter(chapterAdapter);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the player launch (code 1) are handled, and resultCode is not checked.
        if (requestCode == 1) {
            ChapterAdapter chapterAdapter = this.chapterAdapter;
            SeasonChapter responseChapter = data.getParcelableExtra("EXTRA_CHAPTER");

            // carry the playback position back into the matching chapter
            for (SeasonChapter chapter : chapterAdapter.chapters) {
                // Chapters are matched by id, not by reference, because the returned extra is a
                // parcelled copy. Every chapter with that id gets the new start time.
                if (chapter.getId().equals(responseChapter.getId())) {
                    chapter.setStartTime(responseChapter.getStartTime());
                }
            }
        }
    }

    /**
     * Runs on the main thread. A String equal to this fragment's seasonId marks every chapter as
     * bought, and any other value is ignored.
     */
    @m(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String seasonId) {
        if (seasonId.equals(this.seasonId)) {
            for (SeasonChapter chapter : chapters) {
                chapter.setBought(true);
            }
        }

    }

    /**
     * Both dialog callbacks are no-ops in this fragment.
     */
    @Override
    public void onDialogShown(b.l.a.c_2 dialog) {

    }

    @Override
    public void onDialogDismissed(b.l.a.c_2 dialog) {

    }
}
