/*
 * Holds the text fields and three choice cells of an upload form, along with the VideoUploadParams
 * form they fill. Each cell opens a single-choice dialog over a string array, starting at the
 * index last stored for that cell. The choice goes to a binder object that receives this fragment
 * and the cell, and for the price cell also the price input layout. The code arrays for categories
 * and ages are loaded when the view is created. Pressing Enter in the price field hides the
 * keyboard and removes the field's focus.
 */
package app.media;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.media.api.ApiCallback;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;

import net.elriren.elriRen.R;

public class UploadDataFragment extends Fragment {
    /**
     * Read from resources in onCreateView, so null until the view exists.
     */
    public CharSequence[] categoryCodes;
    public CharSequence[] ageCodes;

    public EditText nameInput;
    public EditText descriptionInput;
    public EditText priceInput;

    /**
     * Passed to the dialogs as the starting choice; the value 0 checks the first entry the first
     * time a dialog opens.
     */
    public int selectedPriceIndex = 0;
    public int selectedAgeIndex = 0;
    public int selectedCategoryIndex = 0;

    /**
     * Wraps an included cell layout and finds its title and subtitle views once, so the click
     * handlers and binders can reach them.
     */
    public static class CellViewHolder {
        public View root;
        public TextView titleView;
        public TextView subtitleView;

        public CellViewHolder(View root) {
            this.root = root;
            this.titleView = root.findViewById(R.id.tv_cell_sub_title);
            this.subtitleView = root.findViewById(R.id.tv_cell_sub_subtitle);
        }
    }

    /**
     * All fields start as null; only price has a setter, and the other fields are assigned
     * directly.
     */
    public static class VideoUploadParams {
        public String token;
        public String server;
        public String sponsored;
        public String free;
        public File file;
        public String title;
        public String description;
        public String tags;
        public String categories;
        public String location;
        public String price;
        public void setPrice(String price) {
            this.price = price;
        }
        public String age;
        public String contact;
    }

    /**
     * There is one form per fragment instance, so values set on it stay when the view is
     * re-created.
     */
    public VideoUploadParams form = new VideoUploadParams();

    /**
     * Shows the text array arrayId as a list and reports the chosen text together with its
     * position. Both come from the same stringArray that was shown, so text and position always
     * match.
     */
    public void showChoiceDialog(int arrayId, int index, ApiCallback<Pair<String, Integer>> callback) {
        CharSequence[] stringArray = getActivity().getResources().getTextArray(arrayId);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(R.string.recommended_age);
        // With a null listener, tapping an item only moves the check mark; the choice is read when
        // OK is pressed.
        alert.setSingleChoiceItems(stringArray, index, null);
        alert.setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
            dialogInterface.dismiss();
            // Reads the checked row from the dialog's own list; for example, position 2 reports
            // stringArray[2] together with 2.
            int position = ((AlertDialog) dialogInterface).getListView().getCheckedItemPosition();
            callback.accept(new Pair<>(stringArray[position].toString(), position));
        });

        alert.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_upload_data, container, false);

        // The two code arrays are read from resources only here, on each view creation.
        categoryCodes = getActivity().getResources().getTextArray(R.array.array_upload_categories_codes);
        ageCodes = getActivity().getResources().getTextArray(R.array.array_upload_age_codes);

        nameInput = view.findViewById(R.id.et_upload_name);
        descriptionInput = view.findViewById(R.id.et_upload_description);
        priceInput = view.findViewById(R.id.et_upload_price);

        TextInputLayout inputLayout = view.findViewById(R.id.text_input_layout_upload_price);

        CellViewHolder priceHolder = new CellViewHolder(view.findViewById(R.id.include_cell_price));
        priceHolder.titleView.setText(getString(R.string.price_title));

        priceHolder.root.setOnClickListener(v -> {
            // Each click creates a new binder that holds the fragment and the cell, so it can
            // update both after the choice; the price binder also gets the input layout.
            showChoiceDialog(R.array.array_upload_price, selectedPriceIndex,
                    new PriceChoiceBinder(UploadDataFragment.this, priceHolder, inputLayout));
        });

        CellViewHolder ageHolder = new CellViewHolder(view.findViewById(R.id.include_cell_age));
        ageHolder.titleView.setText(getString(R.string.recommended_age));

        ageHolder.root.setOnClickListener(v -> {
            showChoiceDialog(R.array.array_upload_age, selectedAgeIndex,
                    new AgeChoiceBinder(UploadDataFragment.this, ageHolder));
        });


        CellViewHolder categoryHolder = new CellViewHolder(view.findViewById(R.id.include_cell_categories));
        categoryHolder.titleView.setText(getString(R.string.title_categories));

        categoryHolder.root.setOnClickListener(v -> {
            showChoiceDialog(R.array.array_upload_categories, selectedCategoryIndex,
                    new CategoryChoiceBinder(UploadDataFragment.this, categoryHolder));
        });

        // Finds the same view as priceInput, typed as TextInputEditText for the key listener.
        TextInputEditText priceEditText = view.findViewById(R.id.et_upload_price);
        priceEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key code is checked, so this runs on both the down and the up event of
                // Enter. Returning true consumes each event, so no line break is typed.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // Turning focusable off clears the field's focus. Turning
                    // focusable-in-touch-mode back on also makes the field focusable again, so a
                    // later tap can focus it.
                    priceEditText.setFocusable(false);
                    priceEditText.setFocusableInTouchMode(true);
                    return true;
                }
                return false;
            }
        });

        return view;
    }
}
