package app.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import b.r.c.h_2;

import app.media.list.StreamCommentAdapter;
import app.media.model.Notification;

import java.util.ArrayList;

import net.elriren.elriRen.R;

public class NotificationsFragment extends RecyclerViewFragment {
    public ArrayList<Notification> notifications;

    /**
     * The list travels in the arguments Bundle under "NOTIFICATIONS", and onCreateView reads it
     * back from i.
     */
    public static NotificationsFragment newInstance(ArrayList<Notification> notifications) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("NOTIFICATIONS", notifications);

        NotificationsFragment fragment = new NotificationsFragment();
        fragment.k(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = super.onCreateView(inflater, container, savedInstanceState);

        // Read on every view creation, so the field always matches the arguments.
        this.notifications = i.getParcelableArrayList("NOTIFICATIONS");

        h_2 separatorDecoration = new h_2(t(),
                LinearLayoutManager.VERTICAL);
        // Set divider for separator decorator
        separatorDecoration.a(b.h.e.a_2.c(t(), R.drawable.divider));
        // Set adapter and behaviour for recycler view
        recyclerView.setAdapter(new StreamCommentAdapter(this.notifications));
        recyclerView.setLayoutManager(new LinearLayoutManager(t()));
        // Layout manager and divider are set after the adapter, with one divider decoration added
        // per onCreateView.
        recyclerView.addItemDecoration(separatorDecoration);

        return layoutView;
    }
}
