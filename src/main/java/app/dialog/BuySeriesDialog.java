/*
 * Shows a purchase prompt for a series: its thumbnail, title, the wallet balance and one checkbox
 * row per season with its price, then reports OK or Cancel to the host. The caller fills series,
 * account and selectedIds before the dialog is shown, and onAttach sets listener from the host, so
 * all four are set when onCreateDialog reads them. The season list writes ticks into selectedIds
 * by row position, and the host reads that list back from the dialog it gets in the callback.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.media.ElrirenApi;
import app.listener.DialogCallback;
import app.media.model.Season;
import app.media.model.Series;
import app.media.model.Wallet;

import java.util.List;

import net.elriren.elriRen.R;

public class BuySeriesDialog extends DialogFragment {

    public Wallet account;
    public Series series;
    /**
     * One entry per season, indexed by the season's position in series.getSeasonList(); the list
     * must be at least that long, because binding and ticking call get and set at each row
     * position, which throw IndexOutOfBoundsException past its end.
     */
    public List<String> selectedIds;
    public DialogCallback listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        FragmentActivity parent = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        View promptsView = inflater.inflate(R.layout.dialog_buy_series, null);
        builder.setView(promptsView);
        ImageView imageView = promptsView.findViewById(R.id.iv_dialog_buy);
        // The first character of the thumbnail path is dropped before it is joined to the base
        // URL, so a thumbnail of "/a.jpg" loads baseUrl + "a.jpg"; an empty thumbnail string makes
        // substring(1) throw.
        RequestCreator thumbRequest = Picasso.get().load(ElrirenApi.baseUrl + series.getThumbnail().substring(1));
        // fit() scales the image to the ImageView's measured size and centerCrop() fills it,
        // cutting the overflow; into gets no callback, so a failed load is not reported.
        thumbRequest.fit();
        thumbRequest.centerCrop();
        thumbRequest.into(imageView, null);
        ((TextView) promptsView.findViewById(R.id.tv_buy_title)).setText(series.getTitle());
        ((TextView) promptsView.findViewById(R.id.tv_buy_available))
                .setText(getString(R.string.millenium_quantity, account.getBalance()));
        RecyclerView seasons = promptsView.findViewById(R.id.rv_checkbox);
        seasons.setHasFixedSize(true);
        // the listener is the hosting activity
        LinearLayoutManager layoutManager = new LinearLayoutManager((Context) listener, RecyclerView.VERTICAL, false);
        seasons.setLayoutManager(layoutManager);
        seasons.setAdapter(new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                // Each season gets one row, in list order.
                return series.getSeasonList().size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new SeasonHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.vh_checkbox, parent, false));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                final Season season = series.getSeasonList().get(position);
                SeasonHolder seasonHolder = ((SeasonHolder) holder);
                // Rows are numbered from one by position, so the row at position 0 reads as season
                // 1 through R.string.season_number.
                seasonHolder.numberText.setText(holder.itemView.getContext()
                        .getString(R.string.season_number, position + 1));
                seasonHolder.priceText.setText(holder.itemView.getContext()
                        .getString(R.string.millenium_quantity, season.getPrice()));
                // The listener of the row this holder showed before must not see the reset below.
                seasonHolder.checkBox.setOnCheckedChangeListener(null);
                seasonHolder.checkBox.setChecked(season.isBought());
                // Seasons already bought show ticked and cannot be changed by the user, so their
                // selectedIds entry is never written from this list.
                seasonHolder.checkBox.setEnabled(!season.isBought());
                // A season ticked before its row was recycled shows as ticked again.
                if (selectedIds.get(position) != null) seasonHolder.checkBox.setChecked(true);
                // A new listener is set on each bind, so the captured position and season always
                // belong to the row now shown; it is attached after the restore tick above, so
                // that tick does not rewrite selectedIds.
                seasonHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // store the season id when checked, clear it when unchecked
                        selectedIds.set(position, isChecked ? season.getId() : null);
                    }
                });
            }

            // Holds the three views of a vh_checkbox row, looked up once per holder so binding
            // does not search the layout again.
            public class SeasonHolder extends RecyclerView.ViewHolder {
                public TextView numberText;
                public TextView priceText;
                public CheckBox checkBox;

                public SeasonHolder(View itemView) {
                    super(itemView);
                    numberText = itemView.findViewById(R.id.tv_season_number);
                    priceText = itemView.findViewById(R.id.tv_season_price);
                    checkBox = itemView.findViewById(R.id.checkbox);
                }
            }
        });
        // Both buttons run dismiss() before the listener, which gets this dialog and can
        // read selectedIds. A null entry means that season is not selected.
        Button okBtn = promptsView.findViewById(R.id.dialog_ok);
        okBtn.setOnClickListener(v -> {
            BuySeriesDialog.this.dismiss();
            listener.onDialogPositiveClick(this);
        });
        Button cancelBtn = promptsView.findViewById(R.id.dialog_cancel);
        cancelBtn.setOnClickListener(v -> {
            BuySeriesDialog.this.dismiss();
            listener.onDialogNegativeClick(this);
        });
        // The returned dialog has no built-in buttons; both actions come from the buttons in the
        // inflated layout.
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Runs before onCreateDialog; a host that does not implement DialogCallback fails the
            // attach with a ClassCastException naming the host.
            listener = (DialogCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() +
                    " must implement IDialogListener");
        }
    }
}
