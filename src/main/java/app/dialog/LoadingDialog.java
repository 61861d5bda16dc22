/*
 * Shows a non-cancellable progress dialog with an optional message, set in message before
 * showLoading is called. With no message the layout's own text stays and the window is narrowed to
 * a fixed width once it exists.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import net.elriren.elriRen.R;

public class LoadingDialog extends DialogFragment {

    public String message;

    public void showLoading(FragmentManager fragmentManager) {
        // the loading dialog cannot be cancelled by the user
        setCancelable(false);
        show(fragmentManager, "LoadingDialog");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null == message) {
            // 200 is a hardcoded width
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
            requireDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View loadingView = inflater.inflate(R.layout.dialog_loading, null);
        builder.setView(loadingView);
        builder.setCancelable(false);
        if (null != message) ((TextView)loadingView.findViewById(R.id.dialog_loading_textView)).setText(message);
        return builder.create();
    }
}
