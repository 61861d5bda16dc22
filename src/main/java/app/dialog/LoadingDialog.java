package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import b.l.a.c_2;
import b.l.a.i_2;

import net.elriren.elriRen.R;

/**
 * Shows a spinner with an optional message. The user cannot cancel it.
 */
public class LoadingDialog extends c_2 {

    public String message;

    public void showLoading(i_2 fragmentManager) {
        // the loading dialog cannot be cancelled by the user
        e0 = false;
        // When h0 is null, the setCancelable(false) on the builder in l covers the new dialog.
        Dialog dialog = h0;
        if (dialog != null) {
            h0.setCancelable(false);
        }
        a(fragmentManager, "LoadingDialog");
    }

    @Override
    public void q0() {
        H = true;
        // Without a message the window gets a fixed width. With one it keeps its default size.
        if (null == message) {
            // 200 is a hardcoded width
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, G().getDisplayMetrics());
            h0.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public Dialog l(Bundle savedInstanceState) {
        LayoutInflater inflater = m().getLayoutInflater();
        AlertDialog.Builder builder1 = new AlertDialog.Builder(m());
        View loadingView = inflater.inflate(R.layout.dialog_loading, null);
        builder1.setView(loadingView);
        builder1.setCancelable(false);
        // message must be set before the view is built. When null, the layout's own text stays.
        if (null != message) ((TextView)loadingView.findViewById(R.id.dialog_loading_textView)).setText(message);
        return builder1.create();
    }
}
