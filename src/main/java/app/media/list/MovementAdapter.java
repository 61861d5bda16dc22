/*
 * Shows account movements as rows of date, recipient and amount, bound straight from the Transfer
 * list given to the constructor. The list is held by reference, so changes the caller makes appear
 * once the adapter is notified.
 */
package app.media.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.model.Transfer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import net.elriren.elriRen.R;

public class MovementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Prints the day as two digits, the full month name and a four-digit year, in the default
     * locale. One instance serves every bind of this adapter.
     */
    public DateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");

    public ArrayList<Transfer> movements;

    public MovementAdapter(ArrayList<Transfer> movements) {
        this.movements = movements;
    }

    @Override
    public int getItemCount() {
        return movements.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_movement, parent, false);
        return new MovementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MovementViewHolder movementHolder = (MovementViewHolder) holder;
        Transfer movement = movements.get(position);
        movementHolder.date.setText(dateFormat.format(movement.getDate()));
        movementHolder.detail.setText(movement.getTo());
        // The amount is joined to the suffix in its plain string form, so no rounding or digit
        // grouping happens here.
        movementHolder.amount.setText(movement.getAmount() + " MLC");
    }

    public static class MovementViewHolder extends RecyclerView.ViewHolder {
        public TextView date;
        public TextView detail;
        public TextView amount;

        public MovementViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.tv_movement_date);
            detail = itemView.findViewById(R.id.tv_movement_detail);
            amount = itemView.findViewById(R.id.tv_movement_amount);
        }
    }
}
