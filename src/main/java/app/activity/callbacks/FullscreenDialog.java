/*
 * Dialog used by the embedded player activity. On a back press it first leaves the activity's
 * fullscreen mode, if that is on, and then runs the normal back handling. It adds the fullscreen
 * window flag each time it starts.
 */
package app.activity.callbacks;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import net.elriren.elriRen.activities.EmbeddedPlayerActivity;

public class FullscreenDialog extends Dialog {
    public final EmbeddedPlayerActivity activity;

    @Override
    public void onBackPressed() {
        // exitFullscreen runs only while the flag is set. super.onBackPressed runs in both cases,
        // so a cancelable dialog is still cancelled.
        if (this.activity.fullscreen) {
            this.activity.exitFullscreen();
        }
        super.onBackPressed();
    }

    /**
     * themeResId goes to the Dialog superclass to style the window.
     */
    public FullscreenDialog(EmbeddedPlayerActivity embeddedPlayerActivity, Context context, int themeResId) {
        super(context, themeResId);
        this.activity = embeddedPlayerActivity;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // FLAG_FULLSCREEN is added on every start.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
