/*
 * Two callbacks, one per button. Each receives the dialog itself, so one activity can tell which
 * of its dialogs was answered.
 */
package app.listener;

import androidx.fragment.app.DialogFragment;

/**
 * Implemented by the activity that shows one of the app's dialogs; the dialog reports its buttons.
 */
public interface DialogCallback {
    void onDialogPositiveClick(DialogFragment dialog);

    void onDialogNegativeClick(DialogFragment dialog);
}
