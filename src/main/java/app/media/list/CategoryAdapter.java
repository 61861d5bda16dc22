/*
 * Shows a list of categories as text rows and reports which one was tapped. Each row's label is
 * looked up as a string resource derived from the category name, and the raw name is shown when no
 * such resource exists. The constructor keeps the caller's list object, so the caller has to
 * notify the adapter after changing it. The listener field must be assigned before any row is
 * tapped.
 */
package app.media.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media.adapter.ItemClickListener;
import app.media.model.Category;

import java.util.ArrayList;

import net.elriren.elriRen.R;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<Category> categories;
    public ItemClickListener<Category> listener;

    public CategoryAdapter(ArrayList<Category> categories) {
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        CategoryViewHolder holder = (CategoryViewHolder) viewHolder;

        // Dots become underscores because resource names cannot contain them: a category named
        // "music.rock" is looked up as the string resource "music_rock", and getIdentifier returns
        // 0 when no such string exists.
        int resId = holder.itemView.getContext().getResources().getIdentifier(categories.get(position).getName().replace(".", "_"), "string", holder.itemView.getContext().getPackageName());
        holder.title.setText(resId != 0 ?
                holder.itemView.getContext().getString(resId) : categories.get(position).getName());

        // The listener is read when the row is tapped, not when it is bound, and the category is
        // fetched again from the list at the captured position.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(categories.get(position)));
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_category);
        }
    }
}
