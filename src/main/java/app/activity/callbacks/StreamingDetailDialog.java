/*
 * Dialog for the streaming detail activity. A back press first leaves fullscreen when isFullscreen
 * is set, then runs the default back handling, which still cancels a cancelable dialog.
 */
package app.activity.callbacks;

import android.app.Dialog;
import android.content.Context;

import net.elriren.elriRen.activities.StreamingDetailActivity;

public class StreamingDetailDialog extends Dialog {
    public final StreamingDetailActivity activity;

    @Override
    public void onBackPressed() {
        if (this.activity.isFullscreen) {
            this.activity.exitFullscreen();
        }
        super.onBackPressed();
    }

    public StreamingDetailDialog(StreamingDetailActivity streamingDetailActivity, Context context, int themeResId) {
        super(context, themeResId);
        this.activity = streamingDetailActivity;
    }
}
