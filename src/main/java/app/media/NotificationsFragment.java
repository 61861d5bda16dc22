/*
 * Displays notifications as rows with dividers in the recyclerView inherited from
 * RecyclerViewFragment. Callers build it through newInstance, which stores the list in the
 * arguments Bundle. onCreateView first lets the parent produce the layout, then reads the list
 * back and wires adapter, layout manager and divider onto recyclerView.
 */
package app.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.media.list.NotificationAdapter;
import app.media.model.Notification;

import java.util.ArrayList;

import net.elriren.elriRen.R;

public class NotificationsFragment extends RecyclerViewFragment {
    public ArrayList<Notification> notifications;

    /**
     * The list travels in the arguments Bundle under "NOTIFICATIONS", and onCreateView reads it
     * back from getArguments().
     */
    public static NotificationsFragment newInstance(ArrayList<Notification> notifications) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("NOTIFICATIONS", notifications);

        NotificationsFragment fragment = new NotificationsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = super.onCreateView(inflater, container, savedInstanceState);

        // Requires the arguments set by newInstance; for a fragment built with the plain
        // constructor getArguments() is null and this line throws.
        this.notifications = getArguments().getParcelableArrayList("NOTIFICATIONS");

        DividerItemDecoration separatorDecoration = new DividerItemDecoration(getContext(),
                LinearLayoutManager.VERTICAL);
        // Set divider for separator decorator
        separatorDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
        // Set adapter and behaviour for recycler view
        recyclerView.setAdapter(new NotificationAdapter(this.notifications));
        // Rows are stacked vertically, and the divider drawable from resources is drawn between
        // them.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(separatorDecoration);

        return layoutView;
    }
}
