/*
 * Shows friends as rows with a name and an avatar, and narrows the rows by a name search. The
 * adapter keeps two lists. items is the list that is drawn, and the filter rewrites it. allItems
 * is a copy taken at construction, and every search starts from it. A tap on a row goes through
 * FriendClickListener to clickListener, which receives the User shown in that row.
 */
package app.media.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import app.media.api.ApiCallback;
import app.media.model.User;

import java.util.ArrayList;
import java.util.List;

import net.elriren.elriRen.R;

public class FriendsAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * This is the caller's own list, not a copy, so the clearing and refilling in publishResults
     * also change the caller's list.
     */
    public ArrayList<User> items;
    /**
     * This copy is taken once in the constructor, so users added to items later are never
     * searched.
     */
    public ArrayList<User> allItems;

    public ApiCallback<User> clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FriendViewHolder friendHolder= (FriendViewHolder) holder;
        friendHolder.name.setText(items.get(position).getName());

        RequestCreator request= Picasso.get().load(items.get(position).getPhoto_path());
        request.fit();
        request.centerInside();
        request.into(friendHolder.avatar, null);
        // Each bind makes a new listener that holds this position. After a filter,
        // notifyDataSetChanged rebinds the rows, so the positions match the new items.
        friendHolder.itemView.setOnClickListener(new FriendClickListener(this,position));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_friends, parent, false);
        return new FriendViewHolder(v);
    }

    public FriendsAdapter(ArrayList<User> items){
        this.items=items;
        allItems=new ArrayList<>(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public Filter filter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            List<User> filteredList = new ArrayList<>();

            // An empty query brings back every user. A query of only spaces trims to "", which
            // every name contains, so it gives the same result.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(allItems);
            } else {
                // Matching is a case-insensitive substring test. For example, " An " becomes "an"
                // and matches both "ANDES" and "plan".
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (User item : allItems) {
                    if (item.getName().toLowerCase().contains(filterPattern)) {
                        filteredList .add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // This runs after performFiltering. Clearing and refilling in place keeps the same
            // list object that getItemCount and onBindViewHolder read.
            items .clear();
            items .addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    public static class FriendViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public CircleImageView avatar;
        public FriendViewHolder(View itemView) {
            super(itemView);
            name= itemView.findViewById(R.id.tv_friends);
            avatar= itemView.findViewById(R.id.iv_friend);
        }
    }

}
