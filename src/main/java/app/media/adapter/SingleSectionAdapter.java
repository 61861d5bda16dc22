package app.media.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import b.r.c.n;

import app.media.info.MediaInfo;
import app.media.list.SponsoredAdapter;
import app.media.model.MediaItem;

import e.b.a.a.b_2;
import e.b.a.a.d_2;

import java.util.ArrayList;
import java.util.List;

import net.elriren.elriRen.R;

public class SingleSectionAdapter extends d_2 {

    public ItemClickListener<MediaInfo> listener;

    public List<MediaItem> items = new ArrayList<>();

    public SingleSectionAdapter() {
        super(b_2.a().a(R.layout.vh_media_list).a());
    }

    @Override
    public int a() {
        // An empty list yields no row at all, so nothing is shown.
        return (!items.isEmpty()) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder c(View view) {
        return new SectionListAdapter.SectionViewHolder(view);
    }

    @Override
    public void a(RecyclerView.ViewHolder holder, int position) {

        // Wraps the same items list; a new adapter is built on every bind.
        SponsoredAdapter mediaAdapter = new SponsoredAdapter(items);
        mediaAdapter.itemClickListener = listener;
        SectionListAdapter.SectionViewHolder viewHolder = (SectionListAdapter.SectionViewHolder) holder;
        viewHolder.recycler.setAdapter(mediaAdapter);
        // This single row has no heading.
        viewHolder.title.setVisibility(View.GONE);

        // Views are recycled, so this call runs only when the recycler has no fling listener yet.
        if (viewHolder.recycler.getOnFlingListener() == null) {
            new n().a(viewHolder.recycler);
        }
    }

}
