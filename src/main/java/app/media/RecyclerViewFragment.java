/*
 * Base fragment that inflates a layout holding one RecyclerView and exposes it through a public
 * field. Subclasses call super.onCreateView first and then attach their own layout manager,
 * decorations and adapter to that field.
 */
package app.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import net.elriren.elriRen.R;

public class RecyclerViewFragment extends Fragment {
    public RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, container,
                false);
        recyclerView = view.findViewById(R.id.recyclerView);

        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // full layout passes when items change.
        recyclerView.setHasFixedSize(true);

        return view;
    }

}
