/*
 * Lists transfers, one row each, with a date string, hash, sender, receiver and amount. Each value
 * is shown as the Transfer returns it, and only the amount is converted to text first. Rows have
 * no click handling, and because the list is the caller's object, any change to it needs a notify
 * call.
 */
package app.media.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media.model.Transfer;

import java.util.List;

import net.elriren.elriRen.R;

public class TransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Transfer> items;

    public TransactionAdapter(List<Transfer> items) {
        // The list is stored as given, and a null list makes getItemCount throw.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TransactionViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_transaction, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        TransactionViewHolder holder = (TransactionViewHolder) viewHolder;
        Transfer item = items.get(position);

        holder.date.setText(item.getDateString());
        holder.hash.setText(item.getHash());
        holder.from.setText(item.getFrom());
        holder.to.setText(item.getTo());
        // The amount is turned into a String first because TextView.setText with an int would
        // treat the value as a string resource ID.
        holder.amount.setText(String.valueOf(item.getAmount()));
    }

    public static class TransactionViewHolder extends RecyclerView.ViewHolder {

        public TextView date;
        public TextView hash;
        public TextView from;
        public TextView to;
        public TextView amount;

        public TransactionViewHolder(@NonNull View itemView) {
            super(itemView);

            date = itemView.findViewById(R.id.tv_movement_date);
            hash = itemView.findViewById(R.id.tv_movement_hash);
            from = itemView.findViewById(R.id.tv_movement_from);
            to = itemView.findViewById(R.id.tv_movement_to);
            amount = itemView.findViewById(R.id.tv_movement_amount);
        }
    }
}
